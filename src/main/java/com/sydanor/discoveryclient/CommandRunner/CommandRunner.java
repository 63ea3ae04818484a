package com.sydanor.discoveryclient.CommandRunner;

import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryUtils;
import com.sydanor.discoveryclient.Logger.LoggerUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Runs external processes and copies their standard output and error into one file.
 */
public class CommandRunner
{
    private final static String CLASSNAME = CommandRunner.class.getSimpleName();
    public static LoggerUtils _log = LoggerUtils.getLoggerInstance();

    /**
     * Runtime.exec splits this string on whitespace, so an argument containing spaces cannot be
     * quoted; the array overload is needed for that. Any failure is printed and reported as -1.
     */
    public static int runCommand(String cmd, String cwd, String[] envp,final File outputFile) throws IOException, InterruptedException{
    	try{
	        Runtime rt = Runtime.getRuntime();
	        
	      
	        // With null, exec uses the current working directory.
	        File workingDirectory = null;
	        if(cwd != null)
	        {
	            workingDirectory = new File(cwd);
	        }
	        // Both streams are drained on their own threads. If either pipe filled up, the child
	        // would block and waitFor would never return.
	        Process proc = rt.exec(cmd, envp, workingDirectory);
	        // any error message?
	        StreamConsumer errorGobbler = new StreamConsumer(proc.getErrorStream(),outputFile);
	        // any output?
	        StreamConsumer outputGobbler = new StreamConsumer(proc.getInputStream(), outputFile);
	        // kick them off
	        errorGobbler.start();
	       
	        outputGobbler.start();
	
	        // Closing stdin gives the child end-of-file, so a command that reads input does not
	        // wait forever.
	        proc.getOutputStream().close();

	        // The consumer threads are joined, so the file is complete once the process has exited.
	        int exitVal = proc.waitFor();
	        errorGobbler.join();
	        outputGobbler.join();

	        
	        return exitVal;
    	}
    	catch(Exception e)
    	{
    		System.out.println("error 3: "+e.getMessage());
    	}
    	 return -1;
    }
    
    
    /**
     * Execute a command given as an array of arguments, and return its exit code.
     * Both the standard output and the error output are written into the output file.
     * 
     * @param cmd command and its arguments
     * @param cwd working directory, or null for the current one
     * @param envp environment variables, or null to inherit the current environment
     * @param outputFile File object to write the output into
     * @return the exit code, or -1 if the command could not be run
     */
   public static int runCommand(String[] cmd, String cwd, String[] envp,final File outputFile) throws IOException, InterruptedException{
	 
	   
	   // Any exception, including interruption, ends up as -1 and is not thrown.
	   try{
	        Runtime rt = Runtime.getRuntime();
	    
	        File workingDirectory = null;
	        if(cwd != null)
	        {
	            workingDirectory = new File(cwd);
	        }
	        System.out.println("running cmd ");
	        Process proc = rt.exec(cmd, envp, workingDirectory);
	      
	        
	        // any error message?
	        StreamConsumer errorGobbler = new StreamConsumer(proc.getErrorStream(),outputFile);
	        // any output?
	        StreamConsumer outputGobbler = new StreamConsumer(proc.getInputStream(), outputFile);
	        // kick them off
	        errorGobbler.start();
	       
	        outputGobbler.start();
	
	        proc.getOutputStream().close();
	        int exitVal = proc.waitFor();
	        errorGobbler.join();
	        outputGobbler.join();
	    
	        
	        return exitVal;
	   }
	   catch(Exception e)
   	{
   		System.out.println("error 4: "+e.getMessage());
   	}
   	 return -1;
  
    }
   /**
    * Captures the command's output in a temporary file. The output is returned only when the exit
    * code is 0; otherwise it is null. The file is deleted afterwards in every case.
    */
   public static CommandResult runCommandAndGetOutput(String command,String directory,long delayMilliSeconds) {
 		File outputFile = null;
 		int exitCode = -1;
 		String output = null;
 		try {
 			
 			String cwd = DiscoveryUtils.getDiscoveryClientHome()+File.separator+"temp";
 			
 			// mkdir creates only the last directory, so the client home must already exist.
 			if(!new File(cwd).exists()){
 				boolean createdDirectory = new File(cwd).mkdir();
 				
 				if(createdDirectory)
 					System.out.println("Directory : "+cwd+" has been created."); 					
 			}			
 			// A fresh UUID on each call keeps concurrent runs from sharing one output file.
 			String outputFileLocation = cwd+File.separator+DiscoveryUtils.generateNewUUID()+".txt";
 			
 			   outputFile = new File(outputFileLocation);
 			  boolean fileCreated =  outputFile.createNewFile();
 				
 				if(fileCreated)
 					System.out.println("output File : "+outputFile +" has been created."); 
 			
 			
 			System.out.println("cmd::"+command);
 			exitCode = CommandRunner.runCommand(command, directory, null, outputFile);
 			
 			System.out.println("Command Execution Completed , ExitCode "+exitCode);
 			if(exitCode == 0){
 				
 				// runCommand has waited for the output to be written; the delay is a pause before
 				// the file is read. A delay of 0 or less reads at once.
 				if(delayMilliSeconds>0){
 					Thread.sleep(delayMilliSeconds);
 				}
 				output = DiscoveryUtils.readFile(outputFile.getAbsolutePath());
 				return new CommandResult(true,exitCode, output);
 						
 			}
 			
 		} catch (Exception e) {
 			System.out.println("error 5: "+e.getMessage());
 			e.printStackTrace();
 			
 		} finally {
 			// This runs after the result is built, so the output has already been read into
 			// memory.
 			if(outputFile != null){
 				try {
 					Files.delete(Paths.get(outputFile.getAbsolutePath()).toAbsolutePath());
 				} catch (IOException e) { 
 					System.out.println("error 6: "+e.getMessage());
 					e.printStackTrace();
 				}
 			}
 		}
 		return new CommandResult(false,exitCode, output);
 	
 	}
   /**
    * Same flow as the single-string version, but it takes an argument array and an environment. A
    * null envp inherits the current environment. The output file is deleted afterwards as well.
    */
   public static CommandResult runCommandAndGetOutput(String command[],String directory,String envp[],long delayMilliSeconds) {
		File outputFile = null;
		int exitCode = -1;
		String output = null;
		try {
			System.out.println("command:-"+command);
			
			String cwd = DiscoveryUtils.getDiscoveryClientHome()+File.separator+"temp";
			if(!new File(cwd).exists()) {
				boolean dirCreated = new File(cwd).mkdir();
				if(dirCreated)
				{
					System.out.println("dir got created ");
				}
			}
			
			System.out.println("ced::::"+cwd);
			String outputFileLocation = cwd+File.separator+DiscoveryUtils.generateNewUUID()+".txt";
			System.out.println("outputFileLocation::::"+outputFileLocation);
			
			   outputFile = new File(outputFileLocation);
			   boolean ofileCreated = outputFile.createNewFile();
			   if(ofileCreated)
			   {
				   System.out.println("co/p file : created: "+outputFileLocation);
			   }
			exitCode = CommandRunner.runCommand(command, directory, envp, outputFile);
			System.out.println("exitCode:"+exitCode);
			System.out.println("Command Execution Completed , ExitCode "+exitCode);
			if(exitCode == 0){
				
				// Integer division, so a delay of 2500 ms prints as 2 seconds.
				System.out.println("Waiting for "+delayMilliSeconds/1000+" seconds.");
				if(delayMilliSeconds>0){
					Thread.sleep(delayMilliSeconds);
				}
				output = DiscoveryUtils.readFile(outputFile.getAbsolutePath());
				System.out.println("output:::::-"+output);
				return new CommandResult(true,exitCode, output);
						
			}
			
		} catch (IOException e) {
			
			System.out.println("error 7: "+e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			
			System.out.println("error 8: "+e.getMessage());
			e.printStackTrace();
		} finally {
			if(outputFile != null){
				outputFile.delete();
			}
		}
		return new CommandResult(false,exitCode, output);
	
	}
}
