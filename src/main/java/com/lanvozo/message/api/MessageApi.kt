package com.lanvozo.message.api

interface MessageApi
