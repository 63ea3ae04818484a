/*
 * Describes a process by id, command and argument string, optionally tied to a Host and a port.
 */
package com.sydanor.discoveryclient.PatternHelper;

public class Process {

    public Process(long processId,String cmd,String args,Host host){
        this.id=processId;
        this.cmd=cmd;
        this.args=args;
        this.host=host;
    }
    /**
     * host stays null and port zero with this constructor; the four-argument one also leaves port
     * at zero.
     */
    public Process(long processId,String cmd,String args){
        this.id=processId;
        this.cmd=cmd;
        this.args=args;
    }
    public Process(long processId,String cmd,String args,Host host,int port){
        this.id=processId;
        this.cmd=cmd;
        this.args=args;
        this.host=host;
        this.port=port;
    }


    public long id;
    public String cmd;
    public String args;
    public Host host;
    public int port;
}
