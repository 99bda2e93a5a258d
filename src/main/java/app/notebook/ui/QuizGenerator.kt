/*
 * Generates a multiple-choice quiz and stores it in the placeholder note that noteId names. It
 * loads the model, reads each source's text on the IO dispatcher, retrieves RAG context for a quiz
 * query, then sends one system message and one user message to the engine and gathers the streamed
 * reply. A reply that parses into at least one question has its options reshuffled and replaces
 * the placeholder. A model-load failure, an unusable reply, cancellation or any exception deletes
 * the placeholder instead. The finally block clears isGeneratingQuiz on the shared UI state
 * whichever way the run ends.
 */
package app.notebook.ui

import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.MessageRole
import com.veldafen.ai.domain.model.NotebookNote
import com.veldafen.ai.domain.model.QuizJsonParser
import com.veldafen.ai.presentation.notebook.NotebookDetailViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal class QuizGenerator(val viewModel: NotebookDetailViewModel,  val notebookId: String,  val modelId: String,  val noteId: String,  val focus: String,  val questionCount: Int,  val difficulty: String,  val title: String,  val note: NotebookNote) {
    suspend fun run() {
        try {
            // A missing notebook returns at once without touching the note or setting an error;
            // only the finally block still runs.
            val currentBook = viewModel.notebookRepo.getNotebook(notebookId) ?: return
            val initResult = viewModel.aiModelEngine.initialize(modelId, null)
            // A model-load failure comes back inside the Result rather than being thrown, so it is
            // handled here with the exception's message or a fixed fallback.
            if (initResult.isFailure) {
                val error = initResult.exceptionOrNull()?.message ?: "Failed to load model"
                viewModel.notebookRepo.deleteNote(notebookId, noteId)
                viewModel._uiState.update { it.copy(isGeneratingQuiz = false, quizGenerationError = error) }
                return
            }

            // Sources whose text reads back as null are dropped, so a notebook with no readable
            // sources still goes on with an empty list.
            val sources = withContext(Dispatchers.IO) {
                currentBook.sources.mapNotNull { source ->
                    val content = viewModel.documentStore.readText(source.textPath)
                    if (content != null) Pair(source.name, content) else null
                }
            }

            // A blank focus is replaced by a generic topic phrase, both in this retrieval query
            // and in the prompt's focus line.
            val reqQuery = "Generate a multiple-choice quiz about: ${if (focus.isBlank()) "core ideas, important facts, and key concepts in the document" else focus}"
            val ragContext = withContext(Dispatchers.IO) {
                // Unlike ContextRetriever, every non-cloud model gets 2000 tokens here, whatever
                // its mode.
                val ragK = if (modelId.startsWith("cloud:")) 8000 else 2000
                viewModel.mobileRagEngine.retrieveMultiDocumentContext(
                    sources = sources,
                    query = reqQuery,
                    maxTokens = ragK
                )
            }

            val systemPrompt = """
                You are an educational assessment system. Based ONLY on the provided notebook source material, generate an interactive multiple-choice quiz.
                
                Parameters:
                - Number of questions: $questionCount
                - Difficulty level: $difficulty
                - Focus topic: ${if (focus.isBlank()) "Key concepts, essential facts, and definitions across all sources" else focus}

                Rules:
                1. Each question must have exactly 4 options.
                2. 'correctIndex' must be 0, 1, 2, or 3 pointing to the correct option in 'options'.
                3. Include a concise 'explanation' explaining why the correct answer is right.
                4. Distribute the correct answer evenly across options A, B, C, and D across different questions.
                5. Output MUST be ONLY valid JSON matching this schema with NO markdown code fences or conversational text:
                {
                  "title": "$title",
                  "questions": [
                    {
                      "id": 1,
                      "question": "Question text?",
                      "options": ["Option A", "Option B", "Option C", "Option D"],
                      "correctIndex": 0,
                      "explanation": "Why option A is correct."
                    }
                  ]
                }
                """.trimIndent()

            val chatMessages = mutableListOf<ChatMessage>()
            // Non-blank RAG text goes in front of the rules inside the same system message, so the
            // model reads the source material before the instructions.
            if (!ragContext.text.isBlank()) {
                chatMessages.add(ChatMessage(
                    id = "rag_context",
                    role = MessageRole.SYSTEM,
                    content = ragContext.text + "\n\n" + systemPrompt
                ))
            } else {
                chatMessages.add(ChatMessage(
                    id = "quiz_sys_prompt",
                    role = MessageRole.SYSTEM,
                    content = systemPrompt
                ))
            }

            // A fresh random id keeps this user message distinct from those of earlier runs.
            val userId = java.util.UUID.randomUUID().toString()
            chatMessages.add(ChatMessage(
                id = userId,
                role = MessageRole.USER,
                content = "Generate the $questionCount-question $difficulty interactive quiz now in strict JSON format."
            ))

            val responseBuilder = StringBuilder()
            // The whole reply is buffered first, because the JSON can only be parsed once the
            // stream has ended.
            viewModel.aiModelEngine.generate(chatMessages).collect { token ->
                responseBuilder.append(token)
            }

            val rawJson = responseBuilder.toString()
            val parsedQuiz = QuizJsonParser.parseQuiz(rawJson)

            // A null parse result and a quiz with no questions both take the error branch.
            if (parsedQuiz != null && parsedQuiz.questions.isNotEmpty()) {
                // Shuffle correct index placements
                val shuffledQuiz = QuizJsonParser.randomizeOptionPositions(parsedQuiz)
                val finalJson = QuizJsonParser.serializeQuiz(shuffledQuiz)
                // If the model's title is blank, the title the caller asked for is kept.
                val finalTitle = shuffledQuiz.title.takeIf { it.isNotBlank() } ?: title

                val updatedNote = note.copy(title = finalTitle, content = finalJson)
                // The placeholder is replaced by deleting it and then adding the copy, which keeps
                // the note's other fields and takes the new title and JSON content.
                viewModel.notebookRepo.deleteNote(notebookId, noteId)
                viewModel.notebookRepo.addNote(notebookId, updatedNote)
            } else {
                viewModel.notebookRepo.deleteNote(notebookId, noteId)
                viewModel._uiState.update { it.copy(quizGenerationError = "Could not format quiz questions. Please try again.") }
            }
        } catch (e: CancellationException) {
            // A cancelled run removes its placeholder note but reports no error.
            viewModel.notebookRepo.deleteNote(notebookId, noteId)
            // Rethrowing lets the cancellation reach the coroutine that launched this run.
            throw e
        } catch (e: Exception) {
            // Only real failures report an error.
            android.util.Log.e("NotebookDetail", "Quiz generation error", e)
            // Same cleanup as cancellation, plus a log entry and an error message built from the
            // exception.
            viewModel.notebookRepo.deleteNote(notebookId, noteId)
            viewModel._uiState.update { it.copy(quizGenerationError = "Quiz generation failed: ${e.localizedMessage}") }
        } finally {
            viewModel._uiState.update { it.copy(isGeneratingQuiz = false) }
        }
    }

}
