#!/usr/bin/env bash
# Starts Debian's mosquitto broker on 127.0.0.1:1883 (anonymous), unless one already listens there.
set -eu
here="$(cd "$(dirname "$0")" && pwd)"
if (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null; then exit 0; fi
command -v mosquitto >/dev/null || { apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mosquitto >/dev/null; }
mosquitto -c "$here/mosquitto.conf" -d
for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null && exit 0; sleep 0.1; done
echo "mosquitto did not start" >&2; exit 1
