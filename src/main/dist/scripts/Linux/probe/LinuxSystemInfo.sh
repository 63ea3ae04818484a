#!/bin/bash
# This machine's system information, one key=value a line.
. /etc/os-release 2>/dev/null
echo "hostname=$(hostname)"
echo "fqdn=$(hostname -f 2>/dev/null || hostname)"
echo "os=${PRETTY_NAME:-$(uname -s)}"
echo "kernel=$(uname -r)"
echo "architecture=$(uname -m)"
echo "cpuModel=$(grep -m1 'model name' /proc/cpuinfo | cut -d: -f2 | sed 's/^ *//')"
echo "cpuCount=$(nproc)"
echo "memoryKB=$(awk '/MemTotal/ {print $2}' /proc/meminfo)"
echo "ipAddresses=$(hostname -I 2>/dev/null | xargs)"
echo "macAddresses=$(cat /sys/class/net/*/address 2>/dev/null | grep -v '^00:00:00:00:00:00$' | xargs)"
echo "serial=$(cat /sys/class/dmi/id/product_serial 2>/dev/null)"
echo "uptimeSeconds=$(cut -d. -f1 /proc/uptime)"
