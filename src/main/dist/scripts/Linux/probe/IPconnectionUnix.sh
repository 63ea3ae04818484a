#!/bin/bash
# TCP and UDP sockets with their states and processes.
if command -v ss >/dev/null 2>&1; then
	ss -tunap
else
	netstat -tunap 2>/dev/null
fi
