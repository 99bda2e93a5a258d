package com.veldafen.ai.data.diffusion.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.veldafen.ai.MainActivity
import com.veldafen.ai.R
import com.veldafen.ai.data.diffusion.model.DiffusionModel
import com.veldafen.ai.data.diffusion.model.DiffusionPreferences
import com.veldafen.ai.domain.model.DiffusionModelCatalog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class BackendService : Service() {

    /**
     * parseConfig never sets listenOnAll, so configs built from intents always keep it false.
     */
    data class BackendConfig(
        val modelId: String,
        val backendType: String,
        val width: Int,
        val height: Int,
        val listenOnAll: Boolean = false
    )

    sealed class BackendState {
        object Idle : BackendState()
        object Starting : BackendState()
        object Running : BackendState()
        /**
         * modelId is null for errors not tied to one model, such as invalid config or runtime
         * directory failures.
         */
        data class Error(val message: String, val modelId: String? = null) : BackendState()
    }

    /**
     * Volatile because the monitor thread reads it through isLiveCrash.
     */
    @Volatile
    private var process: Process? = null

    private lateinit var runtimeDir: File

    @Volatile
    private var runtimeDirReady: Boolean = false

    /*
     * Toda la mecánica del backend (start/stop, estado, flags, parada retardada y el bucle de
     * reconciliación) vive en un único hilo dedicado.
     */
    private val backendDispatcher =
        java.util.concurrent.Executors.newSingleThreadExecutor(DiffusionThreadFactory()).asCoroutineDispatcher()
    /* Scope aislado del backend: SupervisorJob para que un hijo no cancele a los demás. */
    private val serviceScope = CoroutineScope(SupervisorJob() + backendDispatcher)

    companion object {
        private const val TAG = "DiffusionBackendService"
        private const val CHANNEL_ID = "diffusion_backend_service_channel"
        private const val NOTIFICATION_ID = 2002
        private const val RUNTIME_DIR = "runtime_libs"
        private const val EXECUTABLE_NAME = "libstable_diffusion_core.so"
        const val ACTION_STOP = "com.veldafen.ai.diffusion.STOP_BACKEND"
        const val ACTION_RESTART = "com.veldafen.ai.diffusion.RESTART_BACKEND"

        const val BACKEND_TYPE_UPSCALER = "upscaler"

        /* Ventana de gracia antes de parar el servicio tras un STOP. */
        private const val IDLE_GRACE_MS = 2500L

        /* Estado público de solo lectura: estado del backend, modelo servido y su resolución. */
        val backendState: StateFlow<BackendState> = StateHolder._backendState
        val servingModelId: StateFlow<String?> = StateHolder._servingModelId
        val servingResolution: StateFlow<Pair<Int, Int>?> = StateHolder._servingResolution

        /* Escriben en los MutableStateFlow de StateHolder. */
        private fun updateState(state: BackendState) { StateHolder._backendState.value = state }
        private fun updateServing(config: BackendConfig?) {
            StateHolder._servingModelId.value = config?.modelId
            StateHolder._servingResolution.value = config?.let { it.width to it.height }
        }

        /** The single backend-control thread (see DiffusionThreadFactory). */
        @JvmStatic
        fun newBackendThread(r: Runnable): Thread = Thread(r, "backend-control")

        // Public. This is the path that moves a freshly launched backend from Starting to Running.
        fun markRunning() {
            updateState(BackendState.Running)
        }

        /* Estado compartido del backend, expuesto como StateFlow de solo lectura en el companion. */
        object StateHolder {
            /**
             * These live for the whole app process. Values therefore outlive a service instance,
             * and a new instance starts from the last published state.
             */
            val _backendState = MutableStateFlow<BackendState>(BackendState.Idle)
            val _servingModelId = MutableStateFlow<String?>(null)
            val _servingResolution = MutableStateFlow<Pair<Int, Int>?>(null)
        }
    }

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        serviceScope.launch { prepareRuntimeDir() }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i(TAG, "Service command: ${intent?.action}")
        /* Se promueve a primer plano en cada comando; si Android lo rechaza, el control del
           backend sigue igual. */
        try {
            startForeground(NOTIFICATION_ID, createNotification("SD Model Backend Running"))
        } catch (e: Exception) {
            Log.w(TAG, "startForeground rejected: ${e.message}")
        }
        when (intent?.action) {
            // startId is kept so that a later command can keep the service from stopping.
            ACTION_STOP -> serviceScope.launch { requestStop(startId) }
            else -> {
                val forceRestart = intent?.action == ACTION_RESTART
                // Parsing happens on the calling thread. Only the resulting config is handed to
                // the control thread.
                val config = parseConfig(intent)
                serviceScope.launch { requestStart(config, forceRestart) }
            }
        }
        // After a kill, the system does not recreate the service with a null intent.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        super.onDestroy()
        /* El cierre también se encola en el hilo de control del backend. */
        serviceScope.launch {
            idleStopJob?.cancel()
            stopBackend()
            // The dispatcher is closed only after the stop has finished on it.
            backendDispatcher.close()
        }
    }

    /* --- Lógica del backend (se ejecuta en backendDispatcher) --- */

    /* El backend que debería servirse: null = ninguno (tras un STOP). */
    private var desired: BackendConfig? = null

    /* La config con la que el proceso vivo se arrancó. */
    private var serving: BackendConfig? = null

    /* Hay una parada deliberada en curso: el monitor no reporta la salida del proceso como caída. */
    @Volatile
    private var stopping: Boolean = false

    /* Parada retardada del servicio tras un STOP. */
    private var idleStopJob: Job? = null

    /**
     * Runs on the monitor thread. A replaced process's exit is never reported as a crash:
     * stopBackend sets `stopping`, and once the next startBackend clears it again, `process`
     * already points at the new process.
     */
    private fun isLiveCrash(proc: Process): Boolean {
        return !stopping && process === proc
    }

    /*
     * Bucle de reconciliación: lleva el proceso vivo al estado `desired`.
     * forceRestart fuerza un ciclo aunque el proceso viva con la misma config.
     */
    private fun reconcile(forceRestart: Boolean) {
        val target = desired ?: return

        /* Si el directorio runtime aún no está listo, prepararlo antes de cualquier arranque. */
        if (!runtimeDirReady) {
            // Preparation is retried before every start until it succeeds. It runs on this same
            // thread, so it never overlaps the copy started in onCreate.
            prepareRuntimeDir()
            if (!runtimeDirReady) return
        }

        val alive = process?.isAlive == true
        // BackendConfig equality compares every field, so a change in width, height, backendType
        // or listenOnAll forces a full stop and relaunch.
        if (alive && serving == target && !forceRestart) {
            Log.i(TAG, "Backend already serving ${target.modelId} (${target.width}x${target.height})")
            updateServing(target)
            updateState(BackendState.Running)
            return
        }

        // Stops any live process first. This marks the stop as deliberate, so the old monitor
        // stays silent about its exit.
        stopBackend()
        // `started` only means the process was launched. The state stays Starting here. Within
        // this class, Running is otherwise set only by markRunning or the already-serving branch
        // above.
        val started = startBackend(target)
        if (started) {
            serving = target
            updateServing(target)
        } else {
            /* El binario no pudo arrancar: se declara el error sin reintentar y se limpia el
               modelo servido. */
            serving = null
            updateServing(null)
            if (backendState.value !is BackendState.Error) {
                updateState(BackendState.Error("Backend start failed", target.modelId))
            }
        }
    }

    private fun requestStart(config: BackendConfig?, forceRestart: Boolean) {
        if (config == null) {
            /* Sin config válida: se declara el error sin tocar el proceso vivo. */
            updateState(BackendState.Error("Model configuration invalid", null))
            return
        }
        /* Un START cancela cualquier parada retardada pendiente. */
        idleStopJob?.cancel()
        idleStopJob = null
        /* requestStart siempre asigna `desired`: desaloja cualquier STOP anterior. */
        desired = config
        reconcile(forceRestart)
    }

    private fun requestStop(startId: Int) {
        desired = null
        idleStopJob?.cancel()
        /*
         * Se espera la ventana de gracia antes de bajar el servicio: un START que llegue
         * entretanto reutiliza el proceso vivo.
         */
        idleStopJob = serviceScope.launch {
            // delay suspends rather than blocks, so the control thread keeps handling commands
            // during the grace window. A START in that window cancels this job and finds the
            // process still alive.
            delay(IDLE_GRACE_MS)
            // A START in the window also sets `desired` again, so the service is only brought down
            // when no backend is wanted.
            if (desired == null) {
                stopBackend()
                /* stopSelfResult(startId) respeta la secuencia de comandos: si llegó un START
                   más reciente, startId deja de coincidir y el servicio sobrevive. */
                if (stopSelfResult(startId)) {
                    /* Quita también la notificación de primer plano. */
                    stopForeground(STOP_FOREGROUND_REMOVE)
                }
            }
        }
    }

    private fun parseConfig(intent: Intent?): BackendConfig? {
        if (intent == null) return null

        val modelId = intent.getStringExtra("modelId") ?: return null
        val backendType = intent.getStringExtra("backendType") ?: return null
        // Missing size extras default to 512. A missing modelId or backendType makes the whole
        // config null.
        val width = intent.getIntExtra("width", 512)
        val height = intent.getIntExtra("height", 512)

        return BackendConfig(
            modelId = modelId,
            backendType = backendType,
            width = width,
            height = height
        )
    }

    private fun prepareRuntimeDir() {
        try {
            val targetDir = File(filesDir, RUNTIME_DIR)
            if (!targetDir.exists()) {
                targetDir.mkdirs()
            }
            runtimeDir = targetDir

            // Copia las librerías QNN desde assets al directorio runtime
            try {
                val assetFiles = assets.list("qnnlibs")
                if (assetFiles != null) {
                    for (file in assetFiles) {
                        val destFile = File(targetDir, file)
                        // An existing non-empty file is kept as is, so an asset with the same name
                        // is not copied again.
                        if (!destFile.exists() || destFile.length() == 0L) {
                            try {
                                assets.open("qnnlibs/$file").use { input ->
                                    FileOutputStream(destFile).use { output ->
                                        input.copyTo(output)
                                    }
                                }
                            } catch (e: IOException) {
                                destFile.delete()
                                throw e
                            }
                            Log.d(TAG, "Copied $file from assets to runtime directory")
                        }

                        // Permisos de lectura y ejecución
                        destFile.setReadable(true, true)
                        destFile.setExecutable(true, true)
                    }
                }
                Log.i(TAG, "QNN libraries prepared in runtime directory: ${targetDir.listFiles()?.size} files")
            } catch (e: IOException) {
                Log.e(TAG, "Failed to prepare QNN libraries from assets", e)
                throw e
            }

            // Permisos del directorio
            targetDir.setReadable(true, true)
            targetDir.setExecutable(true, true)
            runtimeDirReady = true

            Log.i(TAG, "Runtime directory ready: ${targetDir.absolutePath}")
        } catch (e: Exception) {
            Log.e(TAG, "Prepare runtime dir failed", e)
            updateState(BackendState.Error("Prepare runtime dir failed: ${e.message}"))
        }
    }

    /* Lanza el backend nativo con la config dada (corre en backendDispatcher vía reconcile).
       Devuelve true si el proceso arrancó y su monitor quedó en marcha; false si falló, sin
       reintento. */
    private fun startBackend(config: BackendConfig): Boolean {
        val modelId = config.modelId
        val backendType = config.backendType
        val width = config.width
        val height = config.height
        Log.i(TAG, "Backend start: model=$modelId, backendType=$backendType, resolution=${width}x$height")
        /* Arranque iniciado: el proceso ya no se considera en parada deliberada. */
        stopping = false
        updateState(BackendState.Starting)

        /* Un preset incompatible con este procesador se declara como error sin lanzar el proceso. */
        val preset = DiffusionModelCatalog.PRESETS.find { it.id == modelId }
        // Models not in the catalog skip the compatibility check.
        if (preset != null && !DiffusionModel.isPresetCompatible(preset)) {
             val reason = "Modelo incompatible con tu procesador: " +
                 DiffusionModel.getIncompatibilityReason(preset)
             Log.e(TAG, reason)
             updateState(BackendState.Error(reason, modelId))
             return false
        }

        try {
            val nativeLibDir = applicationInfo.nativeLibraryDir

            val modelPath = File(DiffusionModel.getModelsDir(this), modelId)
            val libPath = File(nativeLibDir, EXECUTABLE_NAME)

            if (!libPath.exists()) {
                val msg = "Native executable not found in $nativeLibDir"
                Log.e(TAG, msg)
                updateState(BackendState.Error(msg, modelId))
                return false
            }

            libPath.setReadable(true, true)
            libPath.setExecutable(true, true)

            // The upscaler skips the model file checks and `--no_img2img`, and it always gets
            // `--lib_dir`. It listens on the same fixed port 8081 as the other types.
            val isUpscaler = backendType == BACKEND_TYPE_UPSCALER

            /* Si faltan los archivos del modelo no se lanza el backend. */
            if (!isUpscaler) {
                val modelDir = modelPath
                if (!modelDir.exists() || modelDir.listFiles().isNullOrEmpty()) {
                    val msg = "Model files not found for $modelId. Please download the model first."
                    Log.e(TAG, msg)
                    updateState(BackendState.Error(msg, modelId))
                    return false
                }
                if (!com.veldafen.ai.data.diffusion.model.DiffusionModel.isModelDownloaded(this, modelId)) {
                    val msg = "Incomplete model files in $modelId. Please re-download the model."
                    Log.e(TAG, msg)
                    updateState(BackendState.Error(msg, modelId))
                    return false
                }
            }

            val preferences = DiffusionPreferences(this)
            val useImg2Img = preferences.isUseImg2Img

            val cmdList = if (isUpscaler) {
                mutableListOf(
                    libPath.absolutePath,
                    "--upscaler_mode",
                    "--lib_dir", runtimeDir.absolutePath,
                    "--port", "8081"
                )
            } else {
                mutableListOf(
                    libPath.absolutePath,
                    "--type", backendType,
                    "--model_dir", modelPath.absolutePath,
                    "--port", "8081"
                )
            }

            // Todos los tipos salvo sd15cpu y upscaler reciben --lib_dir
            if (backendType != "sd15cpu" && !isUpscaler) {
                cmdList.addAll(listOf(
                    "--lib_dir", runtimeDir.absolutePath
                ))
            }

            // The encoder file is "vae_encoder.mnn" for sd15cpu and "vae_encoder.bin" otherwise.
            // Img2img is disabled when the preference is off or the encoder file is missing.
            val ext = if (backendType == "sd15cpu") ".mnn" else ".bin"
            val hasEncoder = File(modelPath, "vae_encoder$ext").exists()
            if ((!useImg2Img || !hasEncoder) && !isUpscaler) {
                cmdList.add("--no_img2img")
            }

            // Parche de resolución para sd15npu
            if (backendType == "sd15npu") {
                // 512x512 no necesita parche
                if (width != 512 || height != 512) {
                    // For example, 768x768 tries "768.patch" and then "768x768.patch", while
                    // 512x768 tries only "512x768.patch". If no patch exists, the backend still
                    // launches at that size without `--patch`.
                    var patchFile = if (width == height) File(modelPath, "${width}.patch") else File(modelPath, "${width}x${height}.patch")
                    // Si no existe la versión cuadrada, buscar la versión rectangular
                    if (width == height && !patchFile.exists()) {
                        patchFile = File(modelPath, "${width}x${height}.patch")
                    }

                    if (patchFile.exists()) {
                        cmdList.addAll(listOf("--patch", patchFile.absolutePath))
                        Log.i(TAG, "Using patch file: ${patchFile.name}")
                    }
                }
            }

            // Modelo v-prediction si existe el marcador V_PRED
            if (File(modelPath, "V_PRED").exists()) {
                cmdList.add("--use_v_pred")
            }

            // SDXL settings
            if (backendType == "sdxl" && preferences.isSdxlLowRam) {
                cmdList.add("--lowram")
            }

            if (backendType == "anima") {
                if (preferences.isAnimaLowRam) {
                    cmdList.add("--lowram")
                    // The sequential DiT flag is passed only together with `--lowram`.
                    if (preferences.isAnimaSeqDit) {
                        cmdList.add("--anima_seq_dit")
                    }
                }
            }

            val envVars = mutableMapOf<String, String>()
            // The app's own libraries come first, then the runtime copies, then system and vendor
            // directories.
            val ldPaths = mutableListOf(
                nativeLibDir,
                runtimeDir.absolutePath,
                "/system/lib64",
                "/vendor/lib64",
                "/vendor/lib64/egl",
                "/vendor/lib64/mali",
                "/system/vendor/lib64",
                "/system/vendor/lib64/egl",
                "/vendor/lib64/hw"
            )

            // Rutas adicionales de la GPU según la ruta real de libGLES_mali.so
            try {
                val maliFile = File("/system/vendor/lib64/egl/libGLES_mali.so")
                if (maliFile.exists()) {
                    val realPath = maliFile.canonicalPath
                    val subSegments = realPath.split("/")
                    // Penúltimo segmento de la ruta real
                    val partition = subSegments.getOrNull(subSegments.size - 2)
                    if (partition != null) {
                        val partitionPath = "/vendor/lib64/$partition"
                        if (!ldPaths.contains(partitionPath)) ldPaths.add(partitionPath)
                        val partitionEglPath = "/vendor/lib64/egl/$partition"
                        if (!ldPaths.contains(partitionEglPath)) ldPaths.add(partitionEglPath)
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "Failed to resolve GPU library paths: ${e.message}")
            }

            envVars["LD_LIBRARY_PATH"] = ldPaths.joinToString(":")
            envVars["DSP_LIBRARY_PATH"] = runtimeDir.absolutePath
            // This list is separated by ';', unlike LD_LIBRARY_PATH, which uses ':'.
            envVars["ADSP_LIBRARY_PATH"] = "${runtimeDir.absolutePath};/system/lib/rfsa/adsp;/vendor/lib/rfsa/adsp;/dsp"

            Log.d(TAG, "EXEC COMMAND: ${cmdList.joinToString(" ")}")

            val processBuilder = ProcessBuilder(cmdList)
            processBuilder.directory(File(nativeLibDir))
            // Stderr is merged into stdout, so the monitor sees the native error messages.
            processBuilder.redirectErrorStream(true)
            processBuilder.environment().putAll(envVars)

            val p = processBuilder.start()
            // `process` is assigned only after a successful launch.
            process = p

            // Monitor de subproceso en segundo plano
            startMonitorThread(p)
            return true
        } catch (e: Exception) {
            Log.e(TAG, "Backend start failed", e)
            updateState(BackendState.Error("Backend start failed: ${e.message}", config.modelId))
            return false
        }
    }

    /*
     * Monitor del proceso: vuelca su salida al log y a sd_backend.log y, si el proceso muere sin
     * una parada deliberada, publica el error extraído de sus últimas líneas.
     */
    private fun startMonitorThread(proc: Process) {
        // A separate thread is used because readLine blocks. As a daemon, it does not keep the
        // process alive.
        Thread {
            val logFile = File(filesDir, "sd_backend.log")
            try {
                // The log file is truncated on every start, so it only holds the current run.
                logFile.writeText("--- BACKEND START ---\n")
            } catch (e: Exception) {
                // El log en archivo es opcional
            }
            // Últimas líneas de salida, para extraer el mensaje de error
            val recentLines = ArrayList<String>()
            val exitCode = try {
                proc.inputStream.bufferedReader().use { reader ->
                    while (true) {
                        val line = reader.readLine() ?: break
                        Log.i(TAG, "Native: $line")
                        try {
                            logFile.appendText("$line\n")
                        } catch (e: Exception) {
                            // El log en archivo es opcional
                        }
                        synchronized(recentLines) {
                            // The buffer holds at most 41 lines. At 41 entries, one is dropped
                            // before each add.
                            if (recentLines.size > 40) {
                                recentLines.removeAt(0)
                            }
                            recentLines.add(line)
                        }
                    }
                }
                // readLine returns null at end of stream, after which waitFor collects the exit
                // code.
                proc.waitFor()
            } catch (e: Exception) {
                Log.e(TAG, "Monitor error", e)
                try {
                    logFile.appendText("Monitor error: ${e.message}\n")
                } catch (e2: Exception) {
                    // El log en archivo es opcional
                }
                if (isLiveCrash(proc)) {
                    // `servingModelId` may already be null here, so the error can carry no model
                    // id.
                    updateState(BackendState.Error("Monitor error: ${e.message}", servingModelId.value))
                }
                return@Thread
            }

            Log.i(TAG, "Backend process exited with code: $exitCode")
            try {
                logFile.appendText("Exited with code: $exitCode\n")
            } catch (e: Exception) {
                // El log en archivo es opcional
            }

            if (isLiveCrash(proc)) {
                // The error line is chosen in this order. First comes the first line with an error
                // marker. Next is the first non-blank line that is not indented and not part of
                // the usage text. Last is the final two lines joined by " | ". With no output at
                // all it is an empty string.
                val errorLine = synchronized(recentLines) {
                    recentLines.firstOrNull {
                        it.contains("ERROR:") || it.contains("Error:") || it.contains("File not found") ||
                            it.contains("Failed") || it.contains("QnnDsp")
                    } ?: recentLines.firstOrNull {
                        !it.isBlank() && !it.startsWith(" ") && !it.startsWith("Usage:") &&
                            !it.startsWith("Modes:") && !it.startsWith("Options:") && !it.startsWith("Paths:")
                    } ?: recentLines.takeLast(2).joinToString(" | ")
                }
                // When "ERROR:" is absent, substringAfter returns the whole line unchanged.
                val cleaned = errorLine.substringAfter("ERROR:").trim()
                val message = DiffusionModel.formatNativeError(cleaned, servingModelId.value)
                updateState(BackendState.Error(message, servingModelId.value))
            }
        }.apply {
            isDaemon = true
        }.start()
    }

    private fun stopBackend() {
        Log.i(TAG, "Stopping backend")
        /* stopping queda en true hasta el siguiente startBackend, que lo resetea. */
        stopping = true
        val p = process
        if (p != null) {
            try {
                p.destroy()
                // Esperar un máximo de 5 segundos (5000 ms)
                val exited = p.waitFor(5, TimeUnit.SECONDS)
                if (!exited) {
                    p.destroyForcibly()
                }
                Log.i(TAG, "Process terminated")
                // Idle is set only when a process existed. With none, the state is left as it was.
                updateState(BackendState.Idle)
            } catch (e: Exception) {
                Log.e(TAG, "Error stopping backend", e)
                updateState(BackendState.Error("Error stopping backend: ${e.message}"))
            } finally {
                // The reference is dropped even if termination threw.
                process = null
            }
        }
        serving = null
        updateServing(null)
    }

    private fun createNotification(contentText: String): Notification {
        // Abrir la app al pulsar la notificación.
        val launchIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // An explicit mutability flag is required on recent Android versions.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, launchIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Stable Diffusion Engine")
            .setContentText(contentText)
            .setSmallIcon(R.drawable.ic_onyx_launcher)
            .setContentIntent(pendingIntent)
            .setOngoing(true) // no se puede descartar deslizando.
            .build()
    }

    /**
     * Recreating a channel with the same ID is allowed, and an existing channel keeps its
     * user-changed settings.
     */
    private fun createNotificationChannel() {
        val serviceChannel = NotificationChannel(
            CHANNEL_ID,
            "Image Diffusion Backend",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Backend service for local image generation"
        }
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(serviceChannel)
    }
}
