#!/bin/sh
# Stand-in for the app's servers: makes, in <outDir>, the stand-in server's self-signed certificate
# (server.p12, read by standin.StandInServer from its <workDir>), a PKCS12 trust store holding it
# (truststore.p12, for -Djavax.net.ssl.trustStore) and a hosts file pointing the app's host names at
# 127.0.0.1 (hosts, for -Djdk.net.hosts.file). Passwords are "changeit". Running it again keeps the key.
set -e
out="$1"
[ -n "$out" ] || { echo "usage: $0 <outDir>" >&2; exit 1; }
mkdir -p "$out"
names="api.logoapp.example api.logos.example dl.logoapp.example support.payments.example support.logoapp.example localhost"
san=$(for n in $names; do printf 'dns:%s,' "$n"; done)
if [ ! -f "$out/server.p12" ]; then
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in server" \
    -ext "SAN=${san%,}" -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
fi
keytool -exportcert -rfc -alias standin -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit \
  -file "$out/server.crt"
rm -f "$out/truststore.p12"
keytool -importcert -noprompt -alias standin -file "$out/server.crt" -keystore "$out/truststore.p12" \
  -storetype PKCS12 -storepass changeit
echo "127.0.0.1 $names" > "$out/hosts"
