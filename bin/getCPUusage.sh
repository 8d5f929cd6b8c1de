#!/bin/sh
# Prints this machine's CPU usage over one second as "CpuUsage=<percent>%", from /proc/stat.
read -r _ u n s i w q x t _ < /proc/stat
t1=$((u + n + s + i + w + q + x + t)); i1=$((i + w))
sleep 1
read -r _ u n s i w q x t _ < /proc/stat
t2=$((u + n + s + i + w + q + x + t)); i2=$((i + w))
d=$((t2 - t1)); [ "$d" -gt 0 ] || d=1
echo "CpuUsage=$((100 * (d - (i2 - i1)) / d))%"
