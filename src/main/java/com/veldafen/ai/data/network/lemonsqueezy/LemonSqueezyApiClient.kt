package com.veldafen.ai.data.network.lemonsqueezy

private const val TAG = "LemonSqueezyApiClient"
