package com.lanvozo.common.network

/** Requests to the map and ad servers (WebClient, WebHaveHeadClient). */
interface ApiService
