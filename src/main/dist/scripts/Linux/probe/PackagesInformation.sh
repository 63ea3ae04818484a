#!/bin/bash
# Installed packages, "name version" a line.
if command -v dpkg-query >/dev/null 2>&1; then
	dpkg-query -W -f='${Package} ${Version}\n'
elif command -v rpm >/dev/null 2>&1; then
	rpm -qa --qf '%{NAME} %{VERSION}-%{RELEASE}\n'
fi
