#!/usr/bin/env bash
# The README's test command: installs what a clean checkout lacks (Debian's aapt and framework-res,
# Capacitor from npm, Maven's dependencies), builds the app and runs all tests.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    sudo=$([ "$(id -u)" = 0 ] || echo sudo)
    $sudo apt-get update -q
    $sudo apt-get install -y -q aapt android-framework-res
fi
npm ci --no-audit --no-fund
mvn -B test "$@"
