package app.ui.dialogs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.appColors
import com.veldafen.ai.R

/**
 * Asks for a new PIN twice (step 1: enter, step 2: confirm) and hands it to [onPinSet] once both
 * entries match, then closes. A second entry that differs starts over at step 1, its prompt in the
 * error colour. Digits only, at least four.
 */
@Composable
fun PinSetupDialog(
    visible: Boolean,
    onDismiss: () -> Unit,
    title: String,
    onPinSet: (String) -> Unit,
) {
    if (!visible) return
    val colors = appColors()
    val step = remember { mutableIntStateOf(1) }
    val firstPin = remember { mutableStateOf("") }
    val input = remember { mutableStateOf("") }
    val error = remember { mutableStateOf(false) }
    val prompt = if (step.intValue == 1) stringResource(R.string.app_lock_enter_new_pin) else stringResource(R.string.app_lock_confirm_pin)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, color = colors.text) },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = prompt,
                    modifier = Modifier.padding(bottom = 20.dp),
                    color = if (error.value) colors.error else colors.text2,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                )
                OutlinedTextField(
                    value = input.value,
                    onValueChange = { value -> input.value = value.filter { it.isDigit() } },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                )
            }
        },
        confirmButton = {
            TextButton(
                enabled = input.value.length >= 4,
                onClick = {
                    if (step.intValue == 1) {
                        firstPin.value = input.value
                        error.value = false
                        step.intValue = 2
                    } else if (input.value == firstPin.value) {
                        onPinSet(input.value)
                        onDismiss()
                    } else {
                        error.value = true
                        step.intValue = 1
                    }
                    input.value = ""
                },
            ) { Text(stringResource(R.string.btn_save), color = colors.accent) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.btn_cancel), color = colors.text2) } },
        containerColor = colors.surfaceSolid,
    )
}
