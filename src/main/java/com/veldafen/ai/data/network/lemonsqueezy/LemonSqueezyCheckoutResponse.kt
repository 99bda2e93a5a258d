/*
 * Serializable envelope whose only field, data, holds a CheckoutResponseData;
 * kotlinx.serialization generates its serializer.
 */
package com.veldafen.ai.data.network.lemonsqueezy

import kotlinx.serialization.Serializable

@Serializable
internal data class LemonSqueezyCheckoutResponse(val data: CheckoutResponseData)
