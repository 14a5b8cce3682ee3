#!/usr/bin/env bash
# Installs what the build and the tests need when it is missing (Debian's aapt and framework
# resources) and starts the local Parse backend (stubs/parse-server/start.sh).
set -euo pipefail
cd "$(dirname "$0")/.."
if ! dpkg -s aapt android-framework-res unzip >/dev/null 2>&1; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends aapt android-framework-res unzip
fi
bash stubs/parse-server/start.sh
