#!/bin/sh
# Start script of legacy_protocol_511: run it from the service folder, beside legacy_protocol_511.jar.
exec java -jar legacy_protocol_511.jar "$@"
