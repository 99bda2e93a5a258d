package app.chat.prompt

/** One part of a prompt: plain text or thinking. */
sealed class PromptPart
