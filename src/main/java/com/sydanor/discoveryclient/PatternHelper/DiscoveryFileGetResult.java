/*
 * Wraps a file's content string in one public field, left null by the empty constructor.
 */
package com.sydanor.discoveryclient.PatternHelper;

public class DiscoveryFileGetResult {

    public DiscoveryFileGetResult(){

    }
    public DiscoveryFileGetResult(String content){
        this.content=content;
    }
    public String content;

}
