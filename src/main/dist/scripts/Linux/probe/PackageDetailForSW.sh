#!/bin/bash
# Installed software for the usage metrics, "name version path" a line, split on single spaces;
# the upstream version, so that its major.minor is the one the monitored software names.
if command -v dpkg-query >/dev/null 2>&1; then
	dpkg-query -W -f='${Package} ${source:Upstream-Version} /usr/share/doc/${Package}\n'
elif command -v rpm >/dev/null 2>&1; then
	rpm -qa --qf '%{NAME} %{VERSION} /usr/share/doc/%{NAME}\n'
fi
