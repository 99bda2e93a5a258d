/*
 * Three roles a message can carry: user, assistant or system.
 */
package com.veldafen.ai.domain.model

enum class MessageRole { USER, ASSISTANT, SYSTEM }
