/*
 * Holds the job executor settings, filled from Spring properties by @Value once the class is
 * created as a bean. The port defaults to 8090, log retention to 15 days and the log flag to 0,
 * while the application name and admin address have no default.
 */
package com.evdevik.xxl.job.config;

import org.springframework.beans.factory.annotation.Value;

public class XxlJobConfig {

    /**
     * Serves both as the executor's app name and as a folder name in the log path.
     */
    @Value("${spring.application.name}")
    private String appName;
    @Value("${xxl.executor.port:8090}")
    private int port;
    @Value("${log.retention.days:15}")
    private int logRetentionDays;
    /**
     * Handed unchanged to the executor as its admin addresses.
     */
    @Value("${admin.address.url}")
    private String xxlAdminAddress;
    @Value("${executor.log.flag:0}")
    private int executorLogFlag;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getLogRetentionDays() {
        return logRetentionDays;
    }

    public void setLogRetentionDays(int logRetentionDays) {
        this.logRetentionDays = logRetentionDays;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }


    public String getXxlAdminAddress() {
        return xxlAdminAddress;
    }

    public void setXxlAdminAddress(String xxlAdminAddress) {
        this.xxlAdminAddress = xxlAdminAddress;
    }

    public int getExecutorLogFlag() {
        return this.executorLogFlag;
    }

    public void setExecutorLogFlag(int executorLogFlag) {
        this.executorLogFlag = executorLogFlag;
    }
}
