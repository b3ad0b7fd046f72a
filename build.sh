#!/usr/bin/env bash
# One command from a clean clone: install the Debian tools the Maven build calls, then run the tests.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null \
   || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  SUDO=; [ "$(id -u)" -eq 0 ] || SUDO=sudo
  $SUDO apt-get update
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y aapt android-framework-res unzip
fi
exec mvn -B test "$@"
