#!/usr/bin/env bash
# Makes the backend stand-in's own certificate (keystore.jks) and the trust store the app is run
# with (truststore.jks), once, with the JDK's keytool.
set -e
dir=$1
[ -f "$dir/truststore.jks" ] && exit 0
mkdir -p "$dir"
hosts=$(grep -v '^#' "$(dirname "$0")/hosts" | cut -d' ' -f2- | sed 's/\([^ ]*\)/dns:\1/g; s/ /,/g')
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=pos.example \
    -ext "SAN=$hosts" -keystore "$dir/keystore.jks" -storepass changeit -keypass changeit
keytool -exportcert -alias backend -keystore "$dir/keystore.jks" -storepass changeit -file "$dir/backend.crt"
keytool -importcert -noprompt -alias backend -file "$dir/backend.crt" -keystore "$dir/truststore.jks" -storepass changeit
