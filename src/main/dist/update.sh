#!/bin/bash
# Applies the downloaded update packages temp/DiscoveryAgentUpdate/update-<version>.zip of this
# home: update.sh <version>...
cd "$(dirname "$0")" || exit 1
exec java -cp "discoveryclient.jar:lib/*" com.sydanor.discoveryagentupdate.UpdateMainProgram "$@"
