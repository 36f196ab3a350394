#!/bin/bash
# The start command: boots the app under Robolectric (test class DeviceConsole) and hands it the
# commands read from standard input, through a FIFO, since Surefire's test JVM has no stdin of its own.
# The console starts the provider stand-in (stubs/server) on 127.0.0.1:PORT for the session and stops
# it at the end. Usage: bash tools/start.sh [PORT]   (PORT 8080 when none is given)
set -eu
port=${1:-8080}
cd "$(dirname "$0")/.."
fifo=$(mktemp -u); mkfifo "$fifo"; trap 'rm -f "$fifo"' EXIT
cat <&0 > "$fifo" &   # explicit: a background job would get /dev/null
mvn -B -q test -Dtest=DeviceConsole -Dsurefire.failIfNoSpecifiedTests=false -Dstyle.color=never -Dconsole.input="$fifo" -Dconsole.port="$port" </dev/null 2>&1 \
  | grep -v -e 'Invalid ID 0x00000000' -e 'requires Java 21' | sed 's/\x1b\[[0-9;]*m//g' || true
