@echo off
rem ep_ds_napi launch script of legacy_protocol_511, with SSLv3 enabled: runs the bundled JRE's java
rem with the JSSE flag below and this script's own arguments.
"%~dp0..\..\..\jre\bin\java" -Dcom.ibm.jsse2.disableSSLv3=false %*
