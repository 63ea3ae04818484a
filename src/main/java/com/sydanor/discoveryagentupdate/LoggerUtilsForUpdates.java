/*
 * Sets up one shared logback logger for the update program and hands it out through
 * getLoggerInstance. The static block first points logback at config/logback.xml under the working
 * directory, then builds the single instance. Each level method prefixes the message with the
 * caller's name, the thread id and the epoch milliseconds before writing it.
 */
package com.sydanor.discoveryagentupdate;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import java.io.File;

import org.slf4j.LoggerFactory;

public class LoggerUtilsForUpdates {
	/**
	 * Static, so every use of the class writes through the same logger; it is assigned once, in
	 * init.
	 */
	private static Logger logger;

	private static LoggerUtilsForUpdates instance = null;
	/**
	 * new File("").getAbsolutePath() is the process working directory, so a start from /opt/agent
	 * gives /opt/agent/config/logback.xml.
	 */
	private static String logbackConf = new File("").getAbsolutePath() + File.separator + "config" + File.separator + "logback.xml";

	static {
		System.out.println(logbackConf);
		// Logback reads this property when it first initializes, so it has to be set before the
		// LoggerFactory call in init.
		System.setProperty("logback.configurationFile", logbackConf);
		instance = LoggerUtilsForUpdates.getInstance("LoggerUtils", logbackConf);
	}

	private static LoggerUtilsForUpdates getInstance(String name, String propFile) {

		System.out.println("System.getProperty(\"java.class.path\"):" + System.getProperty("java.class.path"));
		
		// Only the first call creates and initializes the instance; later calls return it
		// unchanged.
		if (instance == null) {
			instance = new LoggerUtilsForUpdates();
			instance.init(name, propFile);
		}
		System.out.println("instance:" + instance);
		return instance;
	}

	private void init(String name, String propFile) {
		try {
			logger =(Logger) LoggerFactory.getLogger(name);
			// With the level at INFO, the debug line below and every call to debug() are
			// discarded.
			logger.setLevel(Level.INFO);
			
			logger.debug("Discovery Agent Update : " + name + " Logging Initialized...");
			logger.info("Discovery Agent Update : " + name + " Logging Initialized...");

		} catch (Exception e) {
			// Thrown during the static block, this reaches callers as an
			// ExceptionInInitializerError.
			throw new RuntimeException("Logger Initialization failed!! Reason: " + e.getMessage());
		}
	}

	public static LoggerUtilsForUpdates getLoggerInstance() {
		if (instance == null )
			throw new RuntimeException("ClientLogger not initialized");

		return instance;
	}

	public void info(String className, String msg) {
		// The result looks like "[UpdateAgent] [Thread-1] {<millis>} msg"; error, warn and debug
		// build the same prefix.
		String message = "[" + className + "] [Thread-" + Thread.currentThread().getId() + "] {" + System.currentTimeMillis() + "} " + msg;
		logger.info(message);
	}

	public void error(String className, String msg) {
		logger.error("[" + className + "] [Thread-" + Thread.currentThread().getId() + "] {" + System.currentTimeMillis() + "} " + msg);
	}

	public void warn(String className, String msg) {
		logger.warn("[" + className + "] [Thread-" + Thread.currentThread().getId() + "] {" + System.currentTimeMillis() + "} " + msg);
	}

	public void debug(String className, String msg) {
		String message = "[" + className + "] [Thread-" + Thread.currentThread().getId() + "] {" + System.currentTimeMillis() + "} " + msg;
		logger.debug(message);
	}

}
