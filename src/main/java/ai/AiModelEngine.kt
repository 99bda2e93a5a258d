package ai

/** The same engine interface under the package name NotebookDetailViewModel imports. */
typealias AiModelEngine = engine.AiModelEngine
