#!/usr/bin/env bash
# Starts the project's prosody (stubs/prosody/prosody.cfg.lua) on 127.0.0.1:PORT and registers the
# test accounts. Usage: run.sh [PORT] [user:password ...]; stop with: kill $(cat target/prosody/prosody.pid)
set -eu
cd "$(dirname "$0")/../.."
export WEWE_XMPP_PORT=${1:-5222}; shift || true
export WEWE_PROSODY_DIR=$PWD/target/prosody WEWE_PROSODY_MODULES=$PWD/stubs/prosody
cfg=$PWD/stubs/prosody/prosody.cfg.lua
mkdir -p "$WEWE_PROSODY_DIR/data"
[ $# -gt 0 ] || set -- 10001:pass1 10002:pass2
for a in "$@"; do
  prosodyctl --config "$cfg" register "${a%%:*}" im.example "${a#*:}"
done
prosody --config "$cfg" >>"$WEWE_PROSODY_DIR/stdout.log" 2>&1 &
for i in $(seq 50); do
  (echo > /dev/tcp/127.0.0.1/$WEWE_XMPP_PORT) 2>/dev/null && exit 0
  sleep 0.2
done
echo "prosody did not start; see $WEWE_PROSODY_DIR" >&2; exit 1
