package app.chat.prompt

/** The chat-template families formatChatPrompt can lay a conversation out in. */
enum class PromptFormat { CHATML, GEMMA, LLAMA2, PHI3, LLAMA3, TRANSCRIPT }
