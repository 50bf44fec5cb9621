package com.renvetro.everio_sync_v1.platform.data;

parcelable DataBundle;
