@echo off
rem Start script of legacy_protocol_511: run it from the service folder, beside legacy_protocol_511.jar.
java -jar legacy_protocol_511.jar %*
exit /b %ERRORLEVEL%
