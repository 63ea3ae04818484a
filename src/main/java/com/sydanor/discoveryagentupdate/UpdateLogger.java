/*
 * Builds two rolling logback file loggers in code, without a configuration file. The static block
 * calls getInstance, and init creates one appender for logs/log.txt under
 * UpdateConstant.installedHome and one for logs/sysout.log under the DCT_HOME directory.
 * instantiateLogger sends names that contain "sys" to sysOutToFilelogger and all others to logger.
 * The log methods write prefixed messages through logger, while log2Console writes the raw message
 * through the sysout logger. installedHome must be set before this class is first used, or the
 * path starts with the text "null".
 */
package com.sydanor.discoveryagentupdate;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import java.io.File;

import org.slf4j.LoggerFactory;

public class UpdateLogger {
	private static UpdateLogger instance = null;
	private static Logger logger;
	private static Logger sysOutToFilelogger;
	private static String log4jConf;
	private static final String CLASSNAME = "UpdateLogger";

	static {
		try {
			// set log4j configuration file.
			log4jConf = UpdateMainProgram.home + File.separator + "config" + File.separator + "log4j.properties";

			// get log4j instance.
			instance = UpdateLogger.getInstance("AgentUpdate", log4jConf);

			instance.logInfo(CLASSNAME, "Initializing Logger ... " + ":: Configuration File: " + log4jConf);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized, so concurrent first calls build a single instance.
	 */
	public static synchronized UpdateLogger getInstance(String name, String propFile) {

		if (instance == null) {
			instance = new UpdateLogger();
			instance.init(name, propFile);
			
		}
		return instance;
	}

	public static UpdateLogger getLogger(){
		if (instance == null) {
			instance = new UpdateLogger();
			instance.init("ClientUpdate", log4jConf);
			
		}
		return instance;
	}
	
	
	public void init(String name, String propFile) {
		
		System.out.println(UpdateConstant.installedHome );
		// With installedHome /opt/agent and name "AgentUpdate" this writes
		// /opt/agent/logs/log.txt. The second call's name, "AgentUpdatesysout", contains "sys" and
		// so feeds the sysout logger.
		instantiateLogger(UpdateConstant.installedHome + File.separator+"logs"+File.separator ,name, "log.txt");
		instantiateLogger(UpdateUtils.getDCTHome() + File.separator+"logs"+File.separator ,name + "sysout", "sysout.log");
}
	
	
	private static void instantiateLogger(String filePath, String name, String fileName){
		System.out.println("*********************");
				
		// The cast only holds when slf4j is bound to logback.
		LoggerContext logCtx = ((LoggerContext)LoggerFactory.getILoggerFactory());
		
		PatternLayoutEncoder logEncoder = new PatternLayoutEncoder();
		logEncoder.setContext(logCtx);
		logEncoder.setPattern("%d{yyyy-MM-dd HH:mm:ss} [%p] %m%n");
		// Logback components must be started before they are used, so the encoder is started
		// before the appender takes it.
		logEncoder.start();
		
		RollingFileAppender logFileAppender = new RollingFileAppender();
		logFileAppender.setContext(logCtx);
		logFileAppender.setEncoder(logEncoder);
		logFileAppender.setAppend(true);
		logFileAppender.setFile(filePath +  fileName);
		System.out.println(filePath +  fileName);
		
		TimeBasedRollingPolicy logFilePolicy = new TimeBasedRollingPolicy();
		logFilePolicy.setContext(logCtx);
		// The policy needs its parent appender to know which file is active.
		logFilePolicy.setParent(logFileAppender);
		// "log.txt" splits into "log" and "txt", giving logs/log-%d{yyyy-MM-dd_HH}.txt, which
		// rolls hourly and keeps 30 periods. A fileName without a dot makes index [1] throw
		// ArrayIndexOutOfBoundsException.
		logFilePolicy.setFileNamePattern(filePath + fileName.split("\\.")[0] + "-%d{yyyy-MM-dd_HH}." + fileName.split("\\.")[1]);
		System.out.println(filePath + fileName.replace("\\.", ".%d{yyyy-MM-dd_HH}."));
		logFilePolicy.setMaxHistory(30);
		logFilePolicy.start();
		
		logFileAppender.setRollingPolicy(logFilePolicy);
		// The rolling policy must be attached and started before the appender starts.
		logFileAppender.start();
		
		// A null name takes the else branch.
		if (name!=null && !name.contains("sys")) {
			logger = logCtx.getLogger(name);
			// Without this, messages would also reach the root logger's appenders.
			logger.setAdditive(false); /* set to true if root should log too */
			logger.setLevel(Level.INFO);
			logger.addAppender(logFileAppender);
			logger.info("***********************************");
			
		} else {
			sysOutToFilelogger = logCtx.getLogger(name);
			sysOutToFilelogger.setAdditive(false); /* set to true if root should log too */
			sysOutToFilelogger.setLevel(Level.INFO);
			sysOutToFilelogger.addAppender(logFileAppender);
			sysOutToFilelogger.info("***********************************");
			
		}
	}

	public void logInfo(String className, String msg) {
		logger.info("[" + className + "] [Thread-" + Thread.currentThread().getId() + "] {" + System.currentTimeMillis() + "} " + msg);

	}

	public void logError(String className, String msg) {
		logger.error("[" + className + "] [Thread-" + Thread.currentThread().getId() + "] {" + System.currentTimeMillis() + "} " + msg );
	}

	public void logWarn(String className, String msg) {
		logger.warn("[" + className + "] [Thread-" + Thread.currentThread().getId() + "] {" + System.currentTimeMillis() + "} " + msg);
	}

	public void logDebug(String className,  String msg) {

		logger.debug("[" + className + "] [Thread-" + Thread.currentThread().getId() + "] {" + System.currentTimeMillis() + "} " + msg);
	}
	
	public void log2Console(String className, String message){
		// className is not written; the message goes out without the prefix.
		sysOutToFilelogger.info(message);
	}
}
