/*
 * Sets up a single logback logger when the class loads and offers info, error, warn and debug
 * methods that prefix each message with a caller-given class name, the thread id and the current
 * time in milliseconds. The static block points logback at config/logback.xml under the client
 * home, then builds the one instance. Building it also replaces System.out and System.err with
 * streams writing to logs/stdout.log and logs/stderr.log. Callers reach the instance through
 * getLoggerInstance.
 */
package com.sydanor.discoveryclient.Logger;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.LoggerFactory;

public class LoggerUtils {

    private static String logbackConf = null;
    private static Logger logger = null;
    private static LoggerUtils instance = null;

    static {
        logbackConf = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "config" + File.separator + "logback.xml";
        // Still goes to the original console, because the streams are only redirected later, in
        // init.
        System.out.println(logbackConf);
        
        // Set before getInstance runs, so the property is already in place when init first calls
        // LoggerFactory.
        System.setProperty("logback.configurationFile", logbackConf);
        instance = getInstance("LoggerUtils", logbackConf);
    }

    private static LoggerUtils getInstance(String name, String propFile) {
        System.out.println("System.getProperty(\"java.class.path\"):" +System.getProperty("java.class.path") );

        // The static block is the only caller, so the instance is built once per class load.
        if (instance == null) {
            instance = new LoggerUtils();
            instance.init(name, propFile);
        }

        // By this point init has redirected System.out, so this line lands in logs/stdout.log
        // rather than on the console.
        System.out.println("instance:" +instance );

        return instance;
    }


    private void init(String name, String propFile) {


        logger = (Logger) LoggerFactory.getLogger(name);
        // With the level at INFO, debug messages from this logger, including the one just below,
        // are filtered out.
        logger.setLevel(Level.INFO);

        try {
            logger.debug("Discovery APP: " + name + " Logging Initialized...");
        } catch (Exception e) {
            throw new RuntimeException("EcoSystem Manager Logging Init Failure: Reason: " + e.getMessage());
        }

        // Each file is opened with Files.newOutputStream defaults, which truncate an existing
        // file, so every start empties the previous logs.
        setupLogging("stdout.log");
        setupLogging("stderr.log");


    }

    /**
     * Creates the logs directory under the client home if needed, then swaps whichever standard
     * stream matches the file name, ignoring case. Any other name only creates the directory. I/O
     * failures become RuntimeException.
     */
    public static void setupLogging(String filename) {
        Path printLocationPath = Paths.get(DiscoveryUtils.getDiscoveryClientHome(), "logs");
        Path logPath = printLocationPath.resolve(filename);

        try {
            Files.createDirectories(printLocationPath); // Ensure the directory exists
        } catch (IOException e) {

            throw new RuntimeException("Failed to create log directory", e);
        }

        try {
            if (filename.equalsIgnoreCase("stdout.log")) {

                // Autoflush is on, so each println pushes its line through the buffer to the file
                // at once.
                System.setOut(new PrintStream(
                                new BufferedOutputStream(Files.newOutputStream(logPath)), true)
                );

            }else if(filename.equalsIgnoreCase("stderr.log")){

                System.setErr(new PrintStream(
                                new BufferedOutputStream(Files.newOutputStream(logPath)), true)
                );

            }
        } catch (IOException e) {
            throw new RuntimeException("Error setting up log files", e);
        }
    }

    /**
     * For example, info("JSExecuter", "x") on thread 1 logs "[JSExecuter] [Thread-1] {<millis>}
     * x".
     */
    public void info(String className, String msg) {
        String message = "[" + className + "] [Thread-" + Thread.currentThread().getId() + "] {" + System.currentTimeMillis() + "} " + msg;
        logger.info(message);
    }


    public void error(String className, String msg) {
        logger.error("[" + className + "] [Thread-" + Thread.currentThread().getId() + "] {" + System.currentTimeMillis() + "} " + msg);
    }

    public void warn(String className, String msg) {
        logger.warn("[" + className + "] [Thread-" + Thread.currentThread().getId() + "] {" + System.currentTimeMillis() + "} " + msg);
    }


    /**
     * The prefixed string is built even though INFO filtering drops debug output.
     */
    public void debug(String className, final String msg) {
        String message = "[" + className + "] [Thread-" + Thread.currentThread().getId() + "] {" + System.currentTimeMillis() + "} " + msg;
        logger.debug(message);
    }


    /**
     * Throws if no instance exists; the static block normally builds it before any caller can get
     * here.
     */
    public static LoggerUtils getLoggerInstance() {
        if (instance == null) {
            throw new RuntimeException("ClientLogger not initialized");
        }
        return instance;
    }


}
