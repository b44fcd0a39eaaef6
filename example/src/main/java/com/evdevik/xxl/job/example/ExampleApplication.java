package com.evdevik.xxl.job.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * A Spring Boot application with the starter on its classpath; it runs until it is stopped.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) throws InterruptedException {
        SpringApplication.run(ExampleApplication.class, args);
        Thread.currentThread().join();
    }
}
