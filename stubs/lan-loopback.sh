#!/bin/sh
# Stand-in for a LAN: keeps the multicast group's datagrams on this machine by routing them over lo. Run as root; safe to run twice.
set -e
ip link set lo multicast on
ip route replace 234.235.236.237/32 dev lo
