/*
 * Holds a command's response text and a success flag as public fields; the empty constructor
 * leaves them null and false.
 */
package com.sydanor.discoveryclient.PatternHelper;

public class DiscoveryCommandResult {
    public DiscoveryCommandResult(){

    }
    public DiscoveryCommandResult(String response,boolean isSuccessful){
        this.result=response;
        this.isSuccessful=isSuccessful;
    }
    public  String result;
    public boolean isSuccessful;
}
