/*
 * Carries a discovered host's identity and operating system details as public fields plus a
 * virtual flag. The long constructor sets them all at once; after the empty constructor they are
 * filled in field by field.
 */
package com.sydanor.discoveryclient.PatternHelper;

public class Host {

    /**
     * mac_address is not among the parameters, so it stays null until it is assigned directly or
     * through setMac_address.
     */
    public Host(String key, String name, String hostname, String __all_ip_addrs, String os_arch, String os_class, String os_type, String os_version, String local_fqdn, String serial, boolean virtual, String __cdm_override_token_id) {
        this.key = key;
        this.name = name;
        this.hostname = hostname;
        this.__all_ip_addrs = __all_ip_addrs;
        this.os_arch = os_arch;
        this.os_class = os_class;
        this.os_type = os_type;
        this.os_version = os_version;
        this.local_fqdn = local_fqdn;
        this.serial = serial;
        this.virtual = virtual;
        this.__cdm_override_token_id = __cdm_override_token_id;
    }
    public Host(){

    }
    public String name;
    public String key;
    public String hostname;
    public String __all_ip_addrs;
    public String os_arch;
    public String os_class;
    public String os_type;
    public String os_version;
    public String local_fqdn;
    public String serial;
    public boolean virtual;
    public String __cdm_override_token_id;
    public String mac_address;

    public String getMac_address() {
        return mac_address;
    }

    public void setMac_address(String mac_address) {
        this.mac_address = mac_address;
    }
}
