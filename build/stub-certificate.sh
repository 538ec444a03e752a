#!/usr/bin/env bash
# Makes the self-signed certificate of the server replacement (stubs/server) and a trust store
# holding it, which the JVM that runs the app is pointed at.
set -euo pipefail
cd "$(dirname "$0")/../target"
[ -f stub-server/truststore.p12 ] && exit 0
mkdir -p stub-server && cd stub-server
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
  -keystore keystore.p12 -storepass changeit -keypass changeit -dname CN=service.example \
  -ext SAN=dns:service.example,dns:api.service.example,dns:civic-app.example,dns:api.example
keytool -exportcert -alias server -keystore keystore.p12 -storepass changeit -file server.cer
keytool -importcert -noprompt -alias server -file server.cer -storetype PKCS12 \
  -keystore truststore.p12 -storepass changeit
