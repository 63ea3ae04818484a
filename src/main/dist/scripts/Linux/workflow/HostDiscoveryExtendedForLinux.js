// Full discovery scan of a Linux host: runs the Linux probes through JSAPI and returns one JSON
// text with their results and the host's address.
var JSAPI = Java.type("com.sydanor.discoveryclient.JSAPI.JSAPI");

// The probes return a CommandResult as JSON: status, exitCode and output.
function probeOutput(resultText) {
    var result = JSON.parse(String(resultText));
    return (result.status && result.output != null) ? String(result.output) : "";
}

function keyValueLines(text) {
    var values = {};
    text.split("\n").forEach(function (line) {
        var at = line.indexOf("=");
        if (at > 0) {
            values[line.substring(0, at).trim()] = line.substring(at + 1).trim();
        }
    });
    return values;
}

function nonEmptyLines(text) {
    return text.split("\n").filter(function (line) {
        return line.trim() !== "";
    });
}

function extendedDiscoveryScan(ipAddress) {
    var scan = {
        ipAddress: ipAddress == null ? null : String(ipAddress),
        scanTime: new Date().getTime(),
        systemInfo: keyValueLines(probeOutput(JSAPI.runLinuxMACSystemInfoProbe())),
        packages: nonEmptyLines(probeOutput(JSAPI.runPackageInformationProbe())),
        ipConnections: nonEmptyLines(probeOutput(JSAPI.runIPConnectionLinuxMACProbe()))
    };
    return JSON.stringify(scan);
}
