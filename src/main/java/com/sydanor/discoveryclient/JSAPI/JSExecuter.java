/*
 * Runs JavaScript files through the javax.script engine lookup. It either evaluates a whole file
 * and reads back a global the script sets, or evaluates a file and then calls one named function
 * with arguments. Failures on the first path come back as a JSResult with a false flag and a
 * message; on the second path they are logged and yield null. Both paths log through the shared
 * LoggerUtils instance, and a main method feeds the function path with the output of a Windows
 * memory query.
 */
package com.sydanor.discoveryclient.JSAPI;

import com.sydanor.discoveryclient.CommandRunner.CommandResult;
import com.sydanor.discoveryclient.CommandRunner.CommandRunner;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryUtils;
import com.sydanor.discoveryclient.Logger.LoggerUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class JSExecuter {

    // for logging purpose
    private final static String CLASSNAME = "JSExecuter";

    /**
     * Fetched once when the class loads, which first runs LoggerUtils's static setup; that setup
     * also redirects standard output and error into log files.
     */
    public static LoggerUtils _log = LoggerUtils.getLoggerInstance();

    /**
     * Checks run in order: null path, then missing file, then evaluation. Each failure returns a
     * JSResult with a false flag and a null output, and a success carries whatever string the
     * script put in RESULT_OUTPUT.
     */
    public static JSResult executeExternalFileJS(String jsPath) {
        try {

            if (jsPath == null) {
                _log.error(CLASSNAME, "External JS path is null");
                return new JSResult(false, "External JS path is null", null);
            } else if (!new File(jsPath).exists()) {
                _log.error(CLASSNAME, "External JS is not exists, path : " + jsPath);

                return new JSResult(false, "External JS is not exists", null);
            }

            _log.info(CLASSNAME, "Executing JS which located on " + jsPath);

            // The whole file is read into one string before the engine sees it.
            String jsCode = DiscoveryUtils.readFile(jsPath);

            ScriptEngineManager mgr = new ScriptEngineManager();
            // A new manager and engine per call, so globals from an earlier script are not visible
            // here.
            ScriptEngine engine = mgr.getEngineByName("js");
            // Syntax and runtime errors in the script surface as ScriptException and are handled
            // by the catch below.
            engine.eval(jsCode);
            // the script is expected to leave its result in RESULT_OUTPUT
            String output = (String) engine.get("RESULT_OUTPUT");
            // Reported as success even if the script never set RESULT_OUTPUT, in which case the
            // output is null.
            JSResult jsResult = new JSResult(true, "JS Script executed successfully", output);
            return jsResult;

        } catch (ScriptException e) {
            _log.error(CLASSNAME, "Could not execute JS, exception : " + e.getMessage());
            e.printStackTrace();
            return new JSResult(false, "Could not execute JS, exception : " + e.getMessage(), null);

        }

    }


    /**
     * Evaluates the file so its top-level functions exist, then calls functionName and returns its
     * value. A missing file, an unknown function name or a script error is logged and gives null,
     * so a null return cannot be told apart from a function that returned null.
     */
    public static Object executeExternalJSWithFunction(String jsPath, String functionName, Object... params) {
        try {
            // Looks up the engine by the name "nashorn", while the other method asks for "js".
            ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");
            engine.eval(new FileReader(jsPath));

            // Invoke the function with the given parameters
            Invocable invocable = (Invocable) engine;

            // The varargs array is passed through, so each element becomes one argument of the
            // script function.
            Object result = invocable.invokeFunction(functionName, params);
            return result;
        } catch (FileNotFoundException e) {
            _log.error(CLASSNAME, "Could not execute JS, exception : " + e.getMessage());
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            _log.error(CLASSNAME, "Could not execute JS, exception : " + e.getMessage());
            e.printStackTrace();
        } catch (ScriptException e) {
            _log.error(CLASSNAME, "Could not execute JS, exception : " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sample run: query free memory with WMIC, hand the text to myMethod in temp.js, and print
     * what it returns.
     */
    public static void main(String[] args) throws IOException {
        String batch =
                "WMIC OS get FreePhysicalMemory";


        CommandResult out = CommandRunner.runCommandAndGetOutput(batch, null, 1000l);

        String r = "";
        // Only a zero exit code uses the command output; any other code sends an empty string to
        // the script.
        if (out.getExitCode() == 0)
            r = out.getOutput();

        File temp = new File("temp.js");
        // temp.js is resolved against the current working directory.
        String jsPath = temp.getAbsolutePath();
        String out1 = (String) JSExecuter.executeExternalJSWithFunction(jsPath, "myMethod", r);
        System.out.println(out1);
    }
}
