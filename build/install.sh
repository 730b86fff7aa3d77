#!/usr/bin/env bash
# Installs what the build needs beside Maven and Java 17 on a Debian machine: aapt, the framework
# resources that aapt links against, and unzip.
set -e
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null \
    || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
