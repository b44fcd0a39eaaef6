/*
 * Checks the job executor's auto-configuration with ApplicationContextRunner. Each test builds a
 * context from the auto-configured Application, with its own executor port and chosen properties.
 * The tests check the bound config bean and log path, startup failure when a required setting is
 * missing, back-off when the executor class cannot load, and the log-home fallback. A socket probe
 * shows whether the executor is listening while the context runs and after it closes.
 */
package com.evdevik.xxl.job.configure;

import com.evdevik.xxl.job.config.XxlJobConfig;
import com.xxl.job.core.executor.impl.XxlJobSpringExecutor;
import com.xxl.job.core.log.XxlJobFileAppender;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.FilteredClassLoader;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import static org.assertj.core.api.Assertions.assertThat;

class StarfishXxlJobAutoConfigureTest {

    @EnableAutoConfiguration
    static class Application {
    }

    /**
     * Both ports are picked once per test instance; the admin port only fills the address string,
     * while the executor binds to port.
     */
    private final int port = freePort();
    private final String admin = "http://127.0.0.1:" + freePort() + "/xxl-job-admin";

    /**
     * Caller properties are added after the port, so a caller could still override
     * xxl.executor.port.
     */
    private ApplicationContextRunner runner(String... properties) {
        return new ApplicationContextRunner().withUserConfiguration(Application.class)
                .withPropertyValues("xxl.executor.port=" + port).withPropertyValues(properties);
    }

    private ApplicationContextRunner runner() {
        return runner("spring.application.name=order", "admin.address.url=" + admin);
    }

    @Test
    void startsExecutorFromSettingsAndStopsItWithTheContext() throws InterruptedException {
        runner().run(context -> {
            XxlJobConfig config = context.getBean(XxlJobConfig.class);
            assertThat(config.getAppName()).isEqualTo("order");
            assertThat(config.getXxlAdminAddress()).isEqualTo(admin);
            // Neither value is set by runner(), so 15 and 0 are the values expected when these
            // properties are left out.
            assertThat(config.getLogRetentionDays()).isEqualTo(15);
            assertThat(config.getExecutorLogFlag()).isZero();
            assertThat(XxlJobFileAppender.getLogPath())
                    .isEqualTo(Paths.get(System.getProperty("user.home"), "logs", "order", "xxl-job").toString());
            assertThat(comesTo(true)).isTrue();
        });
        // The context is closed once run returns, so the executor's port must stop accepting
        // connections.
        assertThat(comesTo(false)).isTrue();
    }

    @Test
    void missingAppNameOrAdminAddressStopsTheStart() {
        runner("admin.address.url=" + admin).run(context -> assertThat(context).hasFailed());
        runner("spring.application.name=order").run(context -> assertThat(context).hasFailed());
    }

    @Test
    void backsOffWithoutTheExecutorClass() {
        runner().withClassLoader(new FilteredClassLoader(XxlJobSpringExecutor.class))
                .run(context -> assertThat(context).doesNotHaveBean(XxlJobConfig.class)
                        .doesNotHaveBean("xxlJobExecutor"));
    }

    @Test
    void logHomeFallsBackToHomeAdmin() {
        String home = System.getProperty("user.home");
        // An empty home directory makes the configuration take its fallback log location; finally
        // restores the real value for later tests.
        System.setProperty("user.home", "");
        try {
            runner().run(context -> assertThat(XxlJobFileAppender.getLogPath())
                    .isEqualTo("/home/admin/logs/order/xxl-job"));
        } finally {
            System.setProperty("user.home", home);
        }
    }

    /** The executor's server starts and stops in its own thread, so this waits up to 5 s for it. */
    private boolean comesTo(boolean listening) throws InterruptedException {
        // Each retry sleeps 100 ms, so a server that comes up after 350 ms is seen on the fifth
        // try (i = 4).
        for (int i = 0; i < 50; i++, Thread.sleep(100)) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                if (listening) {
                    return true;
                }
            } catch (IOException e) {
                // A refused connection counts as success only while waiting for shutdown.
                if (!listening) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int freePort() {
        // Port 0 asks the OS for a free port; the socket closes on return, so the executor can
        // bind it later.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
