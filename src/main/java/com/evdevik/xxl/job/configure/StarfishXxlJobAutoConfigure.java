/*
 * Creates the job executor when its class is on the classpath, reading every setting from the
 * XxlJobConfig bean declared here. Spring fills that bean's properties before passing it to
 * xxlJobExecutor. The executor's log directory comes from the home directory plus the app name,
 * not from a property.
 */
package com.evdevik.xxl.job.configure;

import com.evdevik.xxl.job.config.XxlJobConfig;
import com.xxl.job.core.executor.impl.XxlJobSpringExecutor;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.StringUtils;

@Configuration
@ConditionalOnClass(XxlJobSpringExecutor.class)
public class StarfishXxlJobAutoConfigure {


    private static final Logger LOGGER = LoggerFactory.getLogger(StarfishXxlJobAutoConfigure.class);

    @Bean
    public XxlJobConfig xxlJobConfig() {
        return new XxlJobConfig();
    }


    /**
     * Spring calls the executor's destroy method when the context closes.
     */
    @Bean(destroyMethod = "destroy")
    public XxlJobSpringExecutor xxlJobExecutor(@Qualifier("xxlJobConfig") XxlJobConfig xxlJobConfig) {
        LOGGER.info(">>>>>>>>>>> xxl-job config init.");
        XxlJobSpringExecutor xxlJobSpringExecutor = new XxlJobSpringExecutor();
        xxlJobSpringExecutor.setAppName(xxlJobConfig.getAppName());
        xxlJobSpringExecutor.setLogPath(getLogHome(xxlJobConfig.getAppName()));
        xxlJobSpringExecutor.setLogRetentionDays(xxlJobConfig.getLogRetentionDays());
        xxlJobSpringExecutor.setAdminAddresses(xxlJobConfig.getXxlAdminAddress());
        xxlJobSpringExecutor.setPort(xxlJobConfig.getPort());
        return xxlJobSpringExecutor;
    }


    /**
     * Builds the job log directory under the user home, falling back to /home/admin.
     */
    private String getLogHome(String appName) {
        // Example on Unix: with home /root and app name orders, the result is
        // /root/logs/orders/xxl-job.
        String home = System.getProperty("user.home");
        if (StringUtils.isEmpty(home)) {
            // This second lookup reads an environment variable whose name is literally user.home.
            home = System.getenv("user.home");
        }
        if (StringUtils.isEmpty(home)) {
            // Used only when both lookups return null or empty.
            home = "/home/admin";
        }

        return home + File.separator + "logs"+ File.separator+ appName + File.separator + "xxl-job";
    }

}
