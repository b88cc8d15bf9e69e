package com.sec.free.vpn.activity
