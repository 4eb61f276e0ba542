#!/bin/sh
# Sample tool for ClusterExample: copied to the node, then run there.
echo "tool ran on $(uname -n) with arguments: $*"
