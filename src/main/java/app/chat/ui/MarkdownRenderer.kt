package app.chat.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.ImageView
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import app.theme.AppColors
import com.veldafen.ai.R
import markdown.MarkdownText
import ru.noties.jlatexmath.JLatexMathAndroid
import ru.noties.jlatexmath.JLatexMathDrawable
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

// ─── Math Rendering (jlatexmath-android) ────────────────────

/** Placeholder token that stands for an extracted inline formula. */
val inlineMathTokenRegex = Regex("\\uE000L(\\d+)\\uE001")

/** A whole line in square brackets that looks like a formula. */
val bracketMathRegex = Regex("^\\[\\s*(\\\\text|\\\\frac|\\\\sqrt|\\\\int|\\\\sum|\\\\begin|\\\\alpha|\\\\beta|\\\\det|[a-zA-Z0-9_]+[\\s=+\\-*/^]).*\\]\$")

val knownLatexCommands = setOf(
    "alpha", "beta", "gamma", "delta", "epsilon", "varepsilon",
    "zeta", "eta", "theta", "vartheta", "iota", "kappa", "lambda", "mu", "nu", "xi", "pi", "varpi", "rho",
    "varrho", "sigma", "varsigma", "tau", "upsilon", "phi", "varphi", "chi", "psi", "omega", "Gamma", "Delta",
    "Theta", "Lambda", "Xi", "Pi", "Sigma", "Upsilon", "Phi", "Psi", "Omega", "times", "cdot", "div", "pm",
    "mp", "leq", "le", "geq", "ge", "neq", "ne", "approx", "equiv", "sim", "simeq", "cong", "propto", "perp",
    "parallel", "rightarrow", "to", "leftarrow", "Rightarrow", "implies", "Leftarrow", "leftrightarrow",
    "Leftrightarrow", "iff", "uparrow", "downarrow", "infty", "partial", "nabla", "sum", "prod", "iiint",
    "iint", "int", "oint", "in", "notin", "subset", "subseteq", "supset", "supseteq", "cap", "cup", "setminus",
    "emptyset", "varnothing", "forall", "exists", "nexists", "therefore", "because", "angle", "degree", "circ",
    "ldots", "cdots", "dots", "arcsin", "arccos", "arctan", "sinh", "cosh", "tanh", "sin", "cos", "tan", "sec",
    "csc", "cot", "ln", "log", "exp", "lim", "max", "min", "det", "gcd", "deg", "dim", "arg", "mod", "frac",
    "dfrac", "tfrac", "cfrac", "sqrt", "begin", "end", "pmatrix", "bmatrix", "vmatrix", "Vmatrix", "matrix",
    "text", "mathrm", "mathbf", "mathit", "textbf", "textit", "operatorname", "bm",
)

val textStyleCommands = listOf(
    "\\text", "\\mathrm", "\\mathbf", "\\mathit", "\\textbf",
    "\\textit", "\\operatorname*", "\\operatorname", "\\bm", "\\symbf", "\\boldsymbol",
)

val fractionCommands = listOf("\\frac", "\\dfrac", "\\tfrac", "\\cfrac")

val unicodeFractions = mapOf(
    "1/2" to "\u00bd",
    "1/3" to "\u2153",
    "2/3" to "\u2154",
    "1/4" to "\u00bc",
    "3/4" to "\u00be",
    "1/5" to "\u2155",
    "2/5" to "\u2156",
    "3/5" to "\u2157",
    "4/5" to "\u2158",
    "1/6" to "\u2159",
    "5/6" to "\u215a",
    "1/8" to "\u215b",
    "3/8" to "\u215c",
    "5/8" to "\u215d",
    "7/8" to "\u215e",
)

val superscriptChars = mapOf(
    '0' to '\u2070', '1' to '\u00b9', '2' to '\u00b2', '3' to '\u00b3', '4' to '\u2074',
    '5' to '\u2075', '6' to '\u2076', '7' to '\u2077', '8' to '\u2078', '9' to '\u2079',
    '+' to '\u207a', '-' to '\u207b', '=' to '\u207c', '(' to '\u207d', ')' to '\u207e',
    'a' to '\u1d43', 'b' to '\u1d47', 'c' to '\u1d9c', 'd' to '\u1d48', 'e' to '\u1d49',
    'f' to '\u1da0', 'g' to '\u1d4d', 'h' to '\u02b0', 'i' to '\u2071', 'j' to '\u02b2',
    'k' to '\u1d4f', 'l' to '\u02e1', 'm' to '\u1d50', 'n' to '\u207f', 'o' to '\u1d52',
    'p' to '\u1d56', 'r' to '\u02b3', 's' to '\u02e2', 't' to '\u1d57', 'u' to '\u1d58',
    'v' to '\u1d5b', 'w' to '\u02b7', 'x' to '\u02e3', 'y' to '\u02b8', 'z' to '\u1dbb',
    'A' to '\u1d2c', 'B' to '\u1d2e', 'D' to '\u1d30', 'E' to '\u1d31', 'G' to '\u1d33',
    'H' to '\u1d34', 'I' to '\u1d35', 'J' to '\u1d36', 'K' to '\u1d37', 'L' to '\u1d38',
    'M' to '\u1d39', 'N' to '\u1d3a', 'O' to '\u1d3c', 'P' to '\u1d3e', 'R' to '\u1d3f',
    'T' to '\u1d40', 'U' to '\u1d41', 'V' to '\u2c7d', 'W' to '\u1d42',
)

val subscriptChars = mapOf(
    '0' to '\u2080', '1' to '\u2081', '2' to '\u2082', '3' to '\u2083', '4' to '\u2084',
    '5' to '\u2085', '6' to '\u2086', '7' to '\u2087', '8' to '\u2088', '9' to '\u2089',
    '+' to '\u208a', '-' to '\u208b', '=' to '\u208c', '(' to '\u208d', ')' to '\u208e',
    'a' to '\u2090', 'e' to '\u2091', 'h' to '\u2095', 'i' to '\u1d62', 'j' to '\u2c7c',
    'k' to '\u2096', 'l' to '\u2097', 'm' to '\u2098', 'n' to '\u2099', 'o' to '\u2092',
    'p' to '\u209a', 'r' to '\u1d63', 's' to '\u209b', 't' to '\u209c', 'u' to '\u1d64',
    'v' to '\u1d65', 'x' to '\u2093',
)

val latexSymbolReplacements = listOf(
    "\\alpha" to "\u03b1",
    "\\beta" to "\u03b2",
    "\\gamma" to "\u03b3",
    "\\delta" to "\u03b4",
    "\\epsilon" to "\u03b5",
    "\\varepsilon" to "\u03b5",
    "\\zeta" to "\u03b6",
    "\\eta" to "\u03b7",
    "\\theta" to "\u03b8",
    "\\vartheta" to "\u03d1",
    "\\iota" to "\u03b9",
    "\\kappa" to "\u03ba",
    "\\lambda" to "\u03bb",
    "\\mu" to "\u03bc",
    "\\nu" to "\u03bd",
    "\\xi" to "\u03be",
    "\\pi" to "\u03c0",
    "\\varpi" to "\u03d6",
    "\\rho" to "\u03c1",
    "\\varrho" to "\u03f1",
    "\\sigma" to "\u03c3",
    "\\varsigma" to "\u03c2",
    "\\tau" to "\u03c4",
    "\\upsilon" to "\u03c5",
    "\\phi" to "\u03c6",
    "\\varphi" to "\u03d5",
    "\\chi" to "\u03c7",
    "\\psi" to "\u03c8",
    "\\omega" to "\u03c9",
    "\\Gamma" to "\u0393",
    "\\Delta" to "\u0394",
    "\\Theta" to "\u0398",
    "\\Lambda" to "\u039b",
    "\\Xi" to "\u039e",
    "\\Pi" to "\u03a0",
    "\\Sigma" to "\u03a3",
    "\\Upsilon" to "\u03a5",
    "\\Phi" to "\u03a6",
    "\\Psi" to "\u03a8",
    "\\Omega" to "\u03a9",
    "\\times" to "\u00d7",
    "\\cdot" to "\u00b7",
    "\\div" to "\u00f7",
    "\\pm" to "\u00b1",
    "\\mp" to "\u2213",
    "\\leq" to "\u2264",
    "\\le" to "\u2264",
    "\\geq" to "\u2265",
    "\\ge" to "\u2265",
    "\\neq" to "\u2260",
    "\\ne" to "\u2260",
    "\\approx" to "\u2248",
    "\\equiv" to "\u2261",
    "\\sim" to "\u223c",
    "\\simeq" to "\u2243",
    "\\cong" to "\u2245",
    "\\propto" to "\u221d",
    "\\perp" to "\u22a5",
    "\\parallel" to "\u2225",
    "\\rightarrow" to "\u2192",
    "\\to" to "\u2192",
    "\\leftarrow" to "\u2190",
    "\\Rightarrow" to "\u21d2",
    "\\implies" to "\u21d2",
    "\\Leftarrow" to "\u21d0",
    "\\leftrightarrow" to "\u2194",
    "\\Leftrightarrow" to "\u21d4",
    "\\iff" to "\u21d4",
    "\\uparrow" to "\u2191",
    "\\downarrow" to "\u2193",
    "\\infty" to "\u221e",
    "\\partial" to "\u2202",
    "\\nabla" to "\u2207",
    "\\sum" to "\u2211",
    "\\prod" to "\u220f",
    "\\iiint" to "\u222d",
    "\\iint" to "\u222c",
    "\\int" to "\u222b",
    "\\oint" to "\u222e",
    "\\in" to "\u2208",
    "\\notin" to "\u2209",
    "\\subset" to "\u2282",
    "\\subseteq" to "\u2286",
    "\\supset" to "\u2283",
    "\\supseteq" to "\u2287",
    "\\cap" to "\u2229",
    "\\cup" to "\u222a",
    "\\setminus" to "\u2216",
    "\\emptyset" to "\u2205",
    "\\varnothing" to "\u2205",
    "\\forall" to "\u2200",
    "\\exists" to "\u2203",
    "\\nexists" to "\u2204",
    "\\therefore" to "\u2234",
    "\\because" to "\u2235",
    "\\angle" to "\u2220",
    "\\degree" to "\u00b0",
    "^{\\circ}" to "\u00b0",
    "\\circ" to "\u00b0",
    "\\ldots" to "\u2026",
    "\\cdots" to "\u2026",
    "\\dots" to "\u2026",
    "\\qquad" to "    ",
    "\\quad" to "  ",
    "\\," to " ",
    "\\;" to " ",
    "\\:" to " ",
    "\\!" to "",
)

val latexFunctionNames = listOf(
    "\\arcsin", "\\arccos", "\\arctan", "\\sinh", "\\cosh", "\\tanh", "\\sin", "\\cos",
    "\\tan", "\\sec", "\\csc", "\\cot", "\\ln", "\\log", "\\exp", "\\lim", "\\max", "\\min", "\\det",
    "\\gcd", "\\deg", "\\dim", "\\arg", "\\mod",
)

val mathEnvironments = setOf(
    "matrix", "pmatrix", "bmatrix", "Bmatrix", "vmatrix", "Vmatrix", "align", "align*",
    "aligned", "gather", "gather*", "gathered", "equation", "equation*", "cases", "array", "split",
    "displaymath",
)

// ─── Block parsing ───────────────────────────────────
/** Parse markdown content into a list of blocks and render them sequentially. */
@Composable
fun renderMarkdown(content: String, textColor: Color, modifier: Modifier = Modifier) {
    val cache = remember {
        ParseCache().apply {
            lastContent = ""
            blocks = emptyList()
            resumeAt = -1
            stableBlocks = emptyList()
        }
    }
    val blocks = remember(content) {
        if (cache.resumeAt >= 0 && content == cache.lastContent) {
            cache.blocks
        } else {
            // While content only grows, re-parse from the start of the last block
            val result = if (cache.resumeAt >= 0 &&
                content.length >= cache.resumeAt &&
                content.regionMatches(0, cache.lastContent, 0, cache.resumeAt)
            ) {
                parseBlocks(content, cache.resumeAt, cache.segmentStart, cache.stableBlocks)
            } else {
                parseBlocks(content, 0, 0, null)
            }
            val parsed = result.stack
            cache.lastContent = content
            cache.blocks = parsed
            cache.resumeAt = result.resumeAt
            cache.stableBlocks = if (parsed.isEmpty()) emptyList() else ArrayList(parsed.subList(0, parsed.size - 1))
            cache.segmentStart = result.segmentStart
            parsed
        }
    }
    val colors = AppColors.currentAppColors()
    val density = LocalDensity.current.density
    val inlineCodeBackground = Color(if (colors.isDark) 0xFF26262B else 0xFFE5E5EA)
    val linkColor = Color(if (colors.isDark) 0xFF82AAFF else 0xFF0055D6)
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        blocks.forEachIndexed { index, block ->
            key(index) {
                when (block) {
                    is RichText -> {
                        val text = block.content
                        if (!text.isBlank()) {
                            val (markdown, inlineMath) = remember(text) { prepareInlineText(text) }
                            val style = TextStyle(color = textColor, fontSize = 15.5.sp, lineHeight = 23.25.sp)
                            val decorate = remember(density, inlineCodeBackground, linkColor, inlineMath, textColor) {
                                // Inline code becomes a badge and each inline formula token its JLatexMath image
                                LatexSpanRenderer(density, textColor, inlineCodeBackground, inlineMath, textColor)
                            }
                            MarkdownText(
                                markdown = markdown,
                                modifier = Modifier.fillMaxWidth(),
                                style = style,
                                backgroundColor = Color.Transparent,
                                linkColor = linkColor,
                                decorate = decorate,
                            )
                        }
                    }
                    is CodeFence -> {
                        val lang = block.language.lowercase().trim()
                        val hasMathBlocks = remember(blocks) { blocks.any { it is MathBlock } }
                        if (lang == "math" || (lang in setOf("latex", "tex", "equation") && !hasMathBlocks)) {
                            renderFormula(block.code)
                        } else {
                            renderCodeBlock(block.language, block.code)
                        }
                    }
                    is MathBlock -> renderFormula(block.latex)
                    is HorizontalRule -> HorizontalDivider(
                        modifier = Modifier.padding(vertical = 4.dp),
                        thickness = 0.5.dp,
                        color = colors.border,
                    )
                    is Table -> renderTable(block.headers, block.rows, textColor)
                    else -> {}
                }
            }
        }
    }
}

// ─── Code block with syntax highlighting ─────────────

@Composable
fun renderCodeBlock(language: String, code: String, modifier: Modifier = Modifier) {
    val isDark = AppColors.currentAppColors().isDark
    val accentColor = AppColors.currentAppColors().accent
    val borderColor = AppColors.currentAppColors().border
    val context = LocalContext.current
    val clipManager = remember { context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager }
    var copied by remember { mutableStateOf(false) }

    val containerBg = Color(if (isDark) 0xFF18181B else 0xFFF5F5F7)
    val headerBg = Color(if (isDark) 0xFF222227 else 0xFFEAEAEE)
    val codeLabelColor = Color(if (isDark) 0xFFA1A1AA else 0xFF6E6E73)
    val codeTextColor = if (isDark) Color(0xFFE4E4E7) else Color(0xFF1D1D1F)

    val highlighted = remember(language, code, isDark) {
        val textPrimary = if (isDark) Color(0xFFE4E4E7) else Color(0xFF1D1D1F)
        val kwColor = Color(if (isDark) 0xFF82AAFF else 0xFF0055D6)
        val strColor = Color(if (isDark) 0xFFC3E88D else 0xFF1B7A2B)
        val commentColor = Color(if (isDark) 0xFF71717A else 0xFF8E8E93)
        val numColor = Color(if (isDark) 0xFFF78C6C else 0xFFB03800)
        val keywords = when (language.lowercase().trim()) {
            "py", "python" -> setOf("False", "None", "True", "and", "as", "assert", "async", "await", "break", "class", "continue", "def", "del", "elif", "else", "except", "finally", "for", "from", "global", "if", "import", "in", "is", "lambda", "nonlocal", "not", "or", "pass", "raise", "return", "try", "while", "with", "yield", "self", "print")
            "kt", "kotlin", "java" -> setOf("abstract", "actual", "as", "break", "by", "catch", "class", "companion", "const", "continue", "data", "do", "else", "enum", "expect", "false", "finally", "for", "fun", "if", "import", "in", "interface", "internal", "is", "null", "object", "open", "operator", "out", "override", "package", "private", "protected", "public", "return", "sealed", "super", "suspend", "this", "throw", "true", "try", "typealias", "val", "var", "when", "while")
            "js", "javascript", "ts", "typescript", "jsx", "tsx" -> setOf("async", "await", "break", "case", "catch", "class", "const", "continue", "debugger", "default", "delete", "do", "else", "enum", "export", "extends", "false", "finally", "for", "function", "if", "import", "in", "instanceof", "interface", "let", "new", "null", "of", "return", "static", "super", "switch", "this", "throw", "true", "try", "typeof", "undefined", "var", "void", "while", "with", "yield")
            "c", "cpp", "c++", "cs", "csharp" -> setOf("auto", "break", "case", "char", "const", "continue", "default", "do", "double", "else", "enum", "extern", "float", "for", "goto", "if", "int", "long", "register", "return", "short", "signed", "sizeof", "static", "struct", "switch", "typedef", "union", "unsigned", "void", "volatile", "while", "class", "public", "private", "protected", "namespace", "using", "template", "typename", "new", "delete", "true", "false", "nullptr")
            else -> setOf("abstract", "as", "async", "await", "break", "case", "catch", "class", "const", "continue", "default", "delete", "do", "else", "enum", "export", "extends", "false", "finally", "for", "function", "if", "import", "in", "instanceof", "interface", "is", "let", "new", "not", "null", "of", "or", "override", "package", "private", "protected", "public", "return", "static", "super", "suspend", "switch", "this", "throw", "true", "try", "typeof", "val", "var", "void", "while", "with", "yield", "def", "select", "from", "where", "insert", "update", "delete", "create", "table")
        }
        buildAnnotatedString {
            var i = 0
            while (i < code.length) {
                when {
                    // String: "..." or '...' or `...`
                    code[i] == '"' -> {
                        val end = findClosingDelimiter(code, i, '"')
                        withStyle(SpanStyle(color = strColor)) { append(code.substring(i, end)) }
                        i = end; continue
                    }
                    code[i] == '\'' -> {
                        val end = findClosingDelimiter(code, i, '\'')
                        withStyle(SpanStyle(color = strColor)) { append(code.substring(i, end)) }
                        i = end; continue
                    }
                    code[i] == '`' -> {
                        val end = findClosingDelimiter(code, i, '`')
                        withStyle(SpanStyle(color = strColor)) { append(code.substring(i, end)) }
                        i = end; continue
                    }
                    // Line comment: #
                    code[i] == '#' -> {
                        val end = code.indexOf('\n', i).takeIf { it != -1 } ?: code.length
                        withStyle(SpanStyle(color = commentColor)) { append(code.substring(i, end)) }
                        i = end; continue
                    }
                    // Line comment: //
                    code[i] == '/' && i + 1 < code.length && code[i + 1] == '/' -> {
                        val end = code.indexOf('\n', i).takeIf { it != -1 } ?: code.length
                        withStyle(SpanStyle(color = commentColor)) { append(code.substring(i, end)) }
                        i = end; continue
                    }
                    // Block comment: /* ... */
                    code[i] == '/' && i + 1 < code.length && code[i + 1] == '*' -> {
                        val end = code.indexOf("*/", i + 2).takeIf { it != -1 }?.plus(2) ?: code.length
                        withStyle(SpanStyle(color = commentColor)) { append(code.substring(i, end)) }
                        i = end; continue
                    }
                    // Identifier — check keyword
                    code[i].isJavaIdentifierStart() -> {
                        var end = i
                        while (end < code.length && (code[end].isJavaIdentifierPart() || code[end] == '.')) end++
                        val word = code.substring(i, end)
                        if (word in keywords) {
                            withStyle(SpanStyle(color = kwColor, fontWeight = FontWeight.Bold)) { append(word) }
                        } else {
                            withStyle(SpanStyle(color = textPrimary)) { append(word) }
                        }
                        i = end; continue
                    }
                    // Number
                    code[i].isDigit() -> {
                        var end = i
                        while (end < code.length && (code[end].isDigit() || code[end] == '.' || code[end] == 'x' || code[end] == 'f' || code[end] == 'L')) end++
                        withStyle(SpanStyle(color = numColor)) { append(code.substring(i, end)) }
                        i = end; continue
                    }
                    else -> {
                        withStyle(SpanStyle(color = textPrimary)) { append(code[i]) }
                        i++; continue
                    }
                }
            }
        }
    }

    Column(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(containerBg)
            .border(1.dp, borderColor, RoundedCornerShape(12.dp))
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(headerBg)
                .padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val lang = if (language.isNotBlank()) language.lowercase(Locale.ROOT) else "code"
            Text(
                lang,
                color = codeLabelColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = FontFamily.Monospace,
            )
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .clickable {
                        clipManager.setPrimaryClip(ClipData.newPlainText("code", code))
                        copied = true
                    }
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    painter = painterResource(if (copied) R.drawable.ic_lucide_check else R.drawable.ic_lucide_copy),
                    contentDescription = "Copy code",
                    modifier = Modifier.size(13.dp),
                    tint = if (copied) accentColor else codeLabelColor,
                )
                Text(
                    if (copied) "Copied" else "Copy",
                    color = if (copied) accentColor else codeLabelColor,
                    fontSize = 11.5.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
        Box(
            Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 14.dp, vertical = 12.dp)
        ) {
            Text(
                highlighted,
                color = codeTextColor,
                fontSize = 13.sp,
                fontFamily = FontFamily.Monospace,
                lineHeight = 19.sp,
            )
        }
    }
}

// ─── Table rendering ─────────────────────────────────
@Composable
fun renderTable(headers: ArrayList<String>, rows: ArrayList<List<String>>, textColor: Color, modifier: Modifier = Modifier) {
    val colors = AppColors.currentAppColors()
    val scrollState = rememberScrollState()
    val colCount = remember(headers, rows) { max(headers.size, rows.maxOfOrNull { it.size } ?: 1) }

    // Compute per-column widths based on content
    val colWidths = remember(headers, rows, colCount) {
        (0 until colCount).map { col ->
            val headerLen = headers.getOrNull(col)?.length ?: 0
            val maxRowLen = rows.maxOfOrNull { it.getOrNull(col)?.length ?: 0 } ?: 0
            val estimatedChars = max(headerLen, maxRowLen)
            // ~7dp per char + 80dp, clamped to [90, 280]
            (estimatedChars * 7 + 80).coerceIn(90, 280).dp
        }
    }
    val isDark = colors.isDark
    val borderColor = colors.border
    val headerBg = Color(if (isDark) 0xFF26262B else 0xFFF0F0F5)
    val cellBg = if (colors.isDark) Color(0xFF1E1E22).copy(alpha = 0.5f) else Color(0xFFFAFAFC)

    Box(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .border(0.75.dp, borderColor, RoundedCornerShape(10.dp))
            .horizontalScroll(scrollState)
    ) {
        Column {
            // Header row — use Row with explicit widths
            Row(
                Modifier.background(headerBg).padding(vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                for (i in 0 until colCount) {
                    val text = headers.getOrNull(i) ?: ""
                    Box(Modifier.width(colWidths.getOrNull(i) ?: 100.dp).padding(horizontal = 12.dp, vertical = 8.dp)) {
                        Text(text, fontSize = 13.5.sp, color = textColor, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
            HorizontalDivider(thickness = 0.75.dp, color = colors.border)
            // Data rows, striped
            rows.forEachIndexed { rowIdx, row ->
                Row(
                    Modifier
                        .background(if (rowIdx % 2 == 1) cellBg else Color.Transparent)
                        .padding(vertical = 1.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    for (i in 0 until colCount) {
                        val text = row.getOrNull(i) ?: ""
                        Box(Modifier.width(colWidths.getOrNull(i) ?: 100.dp).padding(horizontal = 12.dp, vertical = 7.dp)) {
                            Text(text, fontSize = 13.sp, color = textColor, fontWeight = FontWeight.Normal)
                        }
                    }
                }
                if (rowIdx < rows.size - 1) {
                    HorizontalDivider(thickness = 0.5.dp, color = borderColor.copy(alpha = 0.4f))
                }
            }
        }
    }
}

// ─── Math rendering via jlatexmath-android ─────────────
@Composable
fun renderFormula(latex: String, modifier: Modifier = Modifier) {
    val colors = AppColors.currentAppColors()
    val isDark = colors.isDark
    val accentColor = colors.accent
    val context = LocalContext.current
    remember(context) { runCatching { JLatexMathAndroid.init(context.applicationContext) } }
    val clipboardManager = remember {
        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }
    var copied by remember { mutableStateOf(false) }
    val density = LocalDensity.current

    val containerBg = Color(if (isDark) 0xFF18181B else 0xFFF5F5F7)
    val headerBg = Color(if (isDark) 0xFF222227 else 0xFFEAEAEE)
    val labelColor = Color(if (isDark) 0xFFA1A1AA else 0xFF6E6E73)
    val formulaColor = (if (isDark) Color(0xFFE4E4E7) else Color(0xFF1D1D1F)).toArgb()
    val fallbackColor = if (isDark) Color(0xFFE4E4E7) else Color(0xFF1D1D1F)
    val textSizePx = with(density) { 16.5.sp.toPx() }

    // The normalized LaTeX (outer delimiters removed) is rendered and copied
    val copyText = remember(latex) { normalizeLatex(latex) }

    // Keep showing the last good rendering while a streamed formula is still incomplete
    var lastDrawable by remember { mutableStateOf<JLatexMathDrawable?>(null) }
    var lastLatex by remember { mutableStateOf("") }

    val fresh = remember(copyText, formulaColor, textSizePx, context) {
        createDrawable(context, copyText, formulaColor, textSizePx)
    }
    if (fresh != null && fresh.intrinsicWidth > 0 && fresh.intrinsicHeight > 0) {
        lastDrawable = fresh
        lastLatex = copyText
    } else if (lastLatex.length > 0) {
        val previous = lastLatex
        if (!copyText.startsWith(previous.take(min(10, lastLatex.length)))) {
            lastDrawable = null
            lastLatex = ""
        }
    }
    val drawable = if (fresh == null || fresh.intrinsicWidth <= 0 || fresh.intrinsicHeight <= 0) lastDrawable else fresh

    Column(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(containerBg)
            .border(1.dp, colors.border, RoundedCornerShape(12.dp))
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(headerBg)
                .padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "formula",
                color = labelColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = FontFamily.Monospace,
            )
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .clickable {
                        clipboardManager.setPrimaryClip(ClipData.newPlainText("formula", copyText))
                        copied = true
                    }
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    painter = painterResource(if (copied) R.drawable.ic_lucide_check else R.drawable.ic_lucide_copy),
                    contentDescription = "Copy formula",
                    modifier = Modifier.size(13.dp),
                    tint = if (copied) accentColor else labelColor,
                )
                Text(
                    if (copied) "Copied" else "Copy",
                    color = if (copied) accentColor else labelColor,
                    fontSize = 11.5.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
        Box(
            Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 14.dp, vertical = 14.dp)
        ) {
            if (drawable != null && drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
                AndroidView(
                    factory = { viewContext -> ImageView(viewContext).apply { setImageDrawable(drawable) } },
                    modifier = Modifier.wrapContentSize(),
                    update = { view -> view.setImageDrawable(drawable) },
                )
            } else {
                // Fallback: plain text
                val plain = remember(copyText) { toPlainText(copyText) }
                Text(
                    plain,
                    color = fallbackColor,
                    fontSize = 13.5.sp,
                    fontFamily = FontFamily.Monospace,
                    lineHeight = 20.sp,
                )
            }
        }
    }
}

/**
 * Strip LaTeX delimiters, then use jlatexmath-android to render the formula.
 */
fun createDrawable(
    context: Context,
    latex: String,
    color: Int,
    textSize: Float,
): JLatexMathDrawable? {
    if (latex.isBlank()) return null
    // jlatexmath-android needs init()
    runCatching { JLatexMathAndroid.init(context.applicationContext) }
    val normalized = normalizeLatex(latex)
    buildDrawable(normalized, color, textSize)?.let { return it }

    val withoutStyle = normalized.replace("\\displaystyle", "").replace("\\textstyle", "")
    if (withoutStyle != normalized) {
        buildDrawable(withoutStyle, color, textSize)?.let { return it }
    }

    // Progressively strip trailing incomplete commands/braces
    val stripped = Regex("""\\[a-zA-Z]*$""").replace(normalized, "").trimEnd()
    if (stripped.isNotEmpty() && stripped != normalized) {
        buildDrawable(normalizeLatex(stripped), color, textSize)?.let { return it }
    }
    val noTrailBrace = Regex("""\{[^}]*$""").replace(stripped, "").trimEnd()
    if (noTrailBrace.isNotEmpty() && noTrailBrace != stripped) {
        buildDrawable(normalizeLatex(noTrailBrace), color, textSize)?.let { return it }
    }
    return null
}

fun buildDrawable(raw: String, color: Int, textSize: Float): JLatexMathDrawable? {
    val trimmed = raw.trim()
    if (trimmed.isEmpty()) return null
    return runCatching {
        JLatexMathDrawable.builder(trimmed)
            .textSize(textSize)
            .color(color)
            .background(android.graphics.Color.TRANSPARENT)
            .align(0)
            .build()
    }.getOrNull()
}

/**
 * Pulls inline formulas (`\(...\)` and `$...$`) out of a text block, leaving placeholder tokens,
 * and turns recognized LaTeX commands in the remaining text into plain text.
 */
private fun prepareInlineText(text: String): Pair<String, List<MaskedLatexItem>> {
    if (!text.contains('\\') && !text.contains('$')) return Pair(text, emptyList())
    val inlineMath = ArrayList<MaskedLatexItem>()
    val builder = StringBuilder()
    var nextIndex = 0
    var i = 0
    while (i < text.length) {
        val ch = text[i]
        if (ch == '`') {
            val close = text.indexOf('`', i + 1)
            if (close != -1) {
                val code = text.substring(i + 1, close)
                val trimmed = code.trim()
                val looksLikeMath = trimmed.isNotEmpty() && (
                    trimmed.contains("^{") || trimmed.contains("_{") ||
                        trimmed.contains("\\[") || trimmed.contains("\\(") ||
                        Regex("\\\\([a-zA-Z]+)").findAll(trimmed).any { knownLatexCommands.contains(it.groupValues[1]) }
                    )
                if (looksLikeMath) {
                    builder.append('`')
                    builder.append(toPlainText(code))
                    builder.append('`')
                } else {
                    builder.append(text, i, close + 1)
                }
                i = close + 1
                continue
            }
        }
        var next = i + 1
        if (next < text.length && text[i] == '\\' && text[next] == '(') {
            val contentStart = i + 2
            val close = text.indexOf("\\)", contentStart)
            if (close != -1) {
                val end = close + 2
                val source = text.substring(i, end)
                val latex = text.substring(contentStart, close).trim()
                if (latex.isNotEmpty()) {
                    inlineMath.add(MaskedLatexItem(nextIndex, source, latex))
                    builder.append("\uE000L" + nextIndex + "\uE001")
                    i = end
                    nextIndex++
                    continue
                }
            } else {
                // An unclosed \( runs to the end of the line
                var end = text.indexOf('\n', contentStart)
                if (end < 0) end = text.length
                val source = text.substring(i, end)
                val latex = text.substring(contentStart, end).trim()
                if (latex.isNotEmpty()) {
                    inlineMath.add(MaskedLatexItem(nextIndex, source, latex))
                    builder.append("\uE000L" + nextIndex + "\uE001")
                    nextIndex++
                    i = end
                    continue
                }
            }
        }
        if (text[i] == '$' &&
            !(i != 0 && (text[i - 1] == '$' || text[i - 1] == '\\')) &&
            next < text.length && text[next] != '$' && !text[next].isWhitespace()
        ) {
            var lineEnd = text.indexOf('\n', next)
            if (lineEnd < 0) lineEnd = text.length
            var close = next
            while (close < lineEnd) {
                if (text[close] == '$' &&
                    text[close - 1] != '\\' && !text[close - 1].isWhitespace() &&
                    !(close + 1 < text.length && text[close + 1] == '$')
                ) {
                    break
                }
                close++
            }
            if (close >= lineEnd) close = -1
            if (close != -1) {
                val latex = text.substring(next, close).trim()
                // Plain amounts such as $5 or $1,000 stay text
                if (latex.isNotEmpty() && !latex.trim().all { it.isDigit() || it == '.' || it == ',' || it == ' ' }) {
                    val end = close + 1
                    inlineMath.add(MaskedLatexItem(nextIndex, text.substring(i, end), latex))
                    builder.append("\uE000L" + nextIndex + "\uE001")
                    nextIndex++
                    i = end
                    continue
                }
            }
        }
        if (text[i] == '\\' && next < text.length && text[next].isLetter()) {
            val match = Regex("^\\\\([a-zA-Z]+)").find(text.substring(i))
            if (match != null && knownLatexCommands.contains(match.groupValues[1])) {
                next = match.value.length + i
                // Take the command's arguments and sub-/superscripts along
                while (next < text.length &&
                    (text[next] == '{' || text[next] == '[' || text[next] == '_' || text[next] == '^')
                ) {
                    if (text[next] == '{') {
                        val close = matchingBrace(next, text)
                        if (close != -1) {
                            next = close + 1
                            continue
                        }
                    } else if (text[next] == '[') {
                        val close = matchingBracket(next, text)
                        if (close != -1) {
                            next = close + 1
                            continue
                        }
                    } else {
                        val after = next + 1
                        if (after < text.length && text[after] == '{') {
                            val close = matchingBrace(after, text)
                            if (close != -1) {
                                next = close + 1
                                continue
                            }
                        } else if (after < text.length && !text[after].isWhitespace()) {
                            next += 2
                            continue
                        }
                    }
                    break
                }
                builder.append(toPlainText(text.substring(i, next)))
            } else {
                builder.append(text[i])
            }
        } else {
            builder.append(text[i])
        }
        i = next
    }
    return Pair(builder.toString(), inlineMath)
}

/**
 * Splits [text] from [start] into blocks, appending to [previous] blocks.
 * The result tells where to resume parsing when more text arrives.
 */
fun parseBlocks(text: String, start: Int, segmentStart: Int, previous: List<MarkdownBlock>?): ParseResult {
    val blocks = ArrayList<MarkdownBlock>((previous?.size ?: 0) + 4)
    if (previous != null) blocks.addAll(previous)
    var pos = start
    var segment = segmentStart
    var previousSegment = segmentStart
    var resumeAt = start
    while (true) {
        if (pos < text.length) {
            val fenceStart = text.indexOf("```", pos)
            if (fenceStart >= 0) {
                if (fenceStart > pos) parseTextSegment(text, pos, fenceStart, segment, blocks)
                var cursor = fenceStart + 3
                while (cursor < text.length) {
                    val ch = text[cursor]
                    if (ch in 'A'..'Z' || ch in 'a'..'z' || ch in '0'..'9' ||
                        ch == '_' || ch == '+' || ch == '#' || ch == '.' || ch == '-'
                    ) {
                        cursor++
                    } else {
                        break
                    }
                }
                val language = text.substring(fenceStart + 3, cursor)
                while (cursor < text.length && isSpaceOrTab(text[cursor])) cursor++
                if (cursor < text.length && text[cursor] == '\r') cursor++
                if (cursor < text.length && text[cursor] == '\n') cursor++
                val fenceEnd = text.indexOf("```", cursor)
                if (fenceEnd < 0) {
                    // Unclosed fence: everything after it is code
                    blocks.add(CodeFence(language, text.substring(cursor)))
                    resumeAt = fenceStart
                    break
                }
                blocks.add(CodeFence(language, text.substring(cursor, fenceEnd).trimEnd('\n')))
                pos = fenceEnd + 3
                previousSegment = segment
                resumeAt = fenceStart
                segment = pos
                continue
            }
            val textResume = parseTextSegment(text, pos, text.length, segment, blocks)
            if (textResume >= 0) {
                resumeAt = textResume
                break
            }
        }
        segment = previousSegment
        break
    }
    val resume = resumeAt
    val finalSegment = segment
    return ParseResult().apply {
        stack = blocks
        this.resumeAt = resume
        this.segmentStart = finalSegment
    }
}

/**
 * Adds the text between [from] and [to] as a text block unless it is blank,
 * re-indenting nested list items to consistent levels.
 */
fun addTextBlock(text: String, from: Int, to: Int, blocks: ArrayList<MarkdownBlock>): Boolean {
    for (i in from until to) {
        if (!text[i].isWhitespace()) {
            var segment = text.substring(from, to)
            val levels = ArrayList<ListLevel>(4)
            var lineStart = 0
            var copiedUpTo = 0
            var builder: StringBuilder? = null
            while (true) {
                var lineEnd = segment.indexOf('\n', lineStart)
                val isLastLine = lineEnd < 0
                if (isLastLine) lineEnd = segment.length
                var markerStart = lineStart
                while (markerStart < lineEnd && segment[markerStart] == ' ') markerStart++
                if (markerStart < lineEnd) {
                    val markerLength = listMarkerLength(markerStart, lineEnd, segment)
                    if (markerLength != 0) {
                        val gapStart = markerLength + markerStart
                        var gapEnd = gapStart
                        while (gapEnd < lineEnd && isSpaceOrTab(segment[gapEnd])) gapEnd++
                        if (gapEnd - gapStart == 0) markerStart = -1
                    } else {
                        markerStart = -1
                    }
                } else {
                    markerStart = -1
                }
                if (markerStart < 0) {
                    // A line that is not a list item and barely indented ends the list
                    var firstNonBlank = -1
                    for (k in lineStart until lineEnd) {
                        if (!segment[k].isWhitespace()) {
                            firstNonBlank = k - lineStart
                            break
                        }
                    }
                    if (firstNonBlank >= 0 && firstNonBlank < 4) levels.clear()
                } else {
                    val indent = markerStart - lineStart
                    val markerLength = listMarkerLength(markerStart, lineEnd, segment)
                    val gapStart = markerStart + markerLength
                    var gapEnd = gapStart
                    while (gapEnd < lineEnd && isSpaceOrTab(segment[gapEnd])) gapEnd++
                    val gap = gapEnd - gapStart
                    while (levels.size > 1 && indent < levels.last().originalIndent) {
                        levels.removeAt(levels.lastIndex)
                    }
                    val level: ListLevel
                    if (levels.isNotEmpty() && indent >= levels.first().originalIndent) {
                        if (indent == levels.last().originalIndent) {
                            level = levels.last()
                        } else if (indent <= levels.last().originalIndent) {
                            val existing = levels.lastOrNull { it.originalIndent == indent }
                            if (existing != null) {
                                level = existing
                            } else {
                                level = ListLevel(indent, 0, markerLength + gap)
                                levels.clear()
                                levels.add(level)
                            }
                        } else {
                            val parent = levels.last()
                            val target = max(parent.contentIndent, indent - parent.originalIndent + parent.targetIndent)
                            level = ListLevel(indent, target, markerLength + target + gap)
                            levels.add(level)
                        }
                    } else {
                        levels.clear()
                        level = ListLevel(indent, 0, markerLength + gap)
                        levels.add(level)
                    }
                    val target = level.targetIndent
                    if (target != indent) {
                        var out = builder
                        if (out == null) {
                            out = StringBuilder(segment.length + 16)
                            builder = out
                        }
                        out.append(segment, copiedUpTo, lineStart)
                        for (k in 0 until target) out.append(' ')
                        out.append(segment, markerStart, lineEnd)
                        copiedUpTo = lineEnd
                    }
                }
                if (isLastLine) break
                lineStart = lineEnd + 1
            }
            val out = builder
            if (out != null) {
                segment = out.append(segment, copiedUpTo, segment.length).toString()
            }
            blocks.add(RichText(segment))
            return true
        }
    }
    return false
}

/**
 * Splits the text between [from] and [to] into text, math, rule and table blocks.
 * Returns where parsing should resume, or -1.
 */
fun parseTextSegment(text: String, from: Int, to: Int, lowerBound: Int, blocks: ArrayList<MarkdownBlock>): Int {
    var lastBlockStart = -1
    var pending = from
    var lineStart = from
    while (true) {
        if (lineStart > to) {
            lineStart = lastBlockStart
            break
        }
        var lineEnd = text.indexOf('\n', lineStart)
        if (lineEnd < 0 || lineEnd > to) lineEnd = to
        val math = detectBlockMath(text, lineStart, to)
        if (math != null) {
            lastBlockStart = math.start
            addTextBlock(text, pending, lastBlockStart, blocks)
            blocks.add(MathBlock(math.latex))
            pending = math.end
            lineStart = if (pending < to && text[pending] == '\r' && pending + 1 < to && text[pending + 1] == '\n') {
                pending + 2
            } else if (pending < to && text[pending] == '\n') {
                pending + 1
            } else {
                pending
            }
            if (lineStart < to) continue
            lineStart = lastBlockStart
            break
        }
        val ruleKind = horizontalRuleKind(lineStart, lineEnd, text)
        var isRule = ruleKind != 0
        if (ruleKind == 1) {
            // A bare "---" right under a text line is a heading underline, not a rule
            val previousEnd = lineStart - 1
            val searchFrom = max(previousEnd, lowerBound) - 1
            var previousStart = lowerBound
            if (searchFrom >= lowerBound) {
                val newline = text.lastIndexOf('\n', searchFrom)
                if (newline >= lowerBound) previousStart = newline + 1
            }
            val limit = max(previousEnd, lowerBound)
            for (k in previousStart until limit) {
                if (!text[k].isWhitespace()) {
                    isRule = false
                    break
                }
            }
        }
        if (isRule) {
            addTextBlock(text, pending, lineStart, blocks)
            blocks.add(HorizontalRule)
            if (lineEnd < to) {
                lastBlockStart = lineStart
                pending = lineEnd
                lineStart = lineEnd + 1
                continue
            }
            pending = lineEnd
            break
        }
        if (lineEnd < to) {
            val nextStart = lineEnd + 1
            var nextEnd = text.indexOf('\n', nextStart)
            if (nextEnd < 0 || nextEnd > to) nextEnd = to
            val headerLine = text.substring(lineStart, lineEnd)
            val separatorLine = text.substring(nextStart, nextEnd)
            if (headerLine.contains('|')) {
                val separator = separatorLine.trim()
                if (separator.isNotEmpty() && separator.contains('-') && separator.contains('|')) {
                    val cells = separator.removePrefix("|").removeSuffix("|").split("|")
                    val isSeparator = cells.all { cell ->
                        val trimmed = cell.trim()
                        trimmed.isNotEmpty() && trimmed.all { it == '-' || it == ':' } && trimmed.contains('-')
                    }
                    if (cells.isNotEmpty() && isSeparator) {
                        addTextBlock(text, pending, lineStart, blocks)
                        val headers = splitTableRow(headerLine)
                        val rows = ArrayList<List<String>>()
                        var rowStart = if (nextEnd < to) nextEnd + 1 else to + 1
                        while (rowStart <= to) {
                            var rowEnd = text.indexOf('\n', rowStart)
                            if (rowEnd < 0 || rowEnd > to) rowEnd = to
                            val row = text.substring(rowStart, rowEnd)
                            if (!row.contains('|') || horizontalRuleKind(rowStart, rowEnd, text) != 0) break
                            rows.add(splitTableRow(row))
                            if (rowEnd >= to) {
                                nextEnd = rowEnd
                                break
                            }
                            rowStart = rowEnd + 1
                            nextEnd = rowEnd
                        }
                        blocks.add(Table(headers, rows))
                        lastBlockStart = lineStart
                        pending = nextEnd
                        lineStart = if (nextEnd < to && text[nextEnd] == '\n') nextEnd + 1 else nextEnd
                        continue
                    }
                }
            }
        }
        if (lineEnd < to) {
            lineStart = lineEnd + 1
            continue
        }
        lineStart = lastBlockStart
        break
    }
    if (addTextBlock(text, pending, to, blocks)) return pending
    return lineStart
}

/** Finds display math (`\[...\]`, `$$...$$`, `\begin{...}` or a bracketed formula line) starting on this line. */
private fun detectBlockMath(text: String, lineStart: Int, to: Int): BlockMath? {
    var lineEnd = text.indexOf('\n', lineStart)
    if (lineEnd < 0 || lineEnd > to) lineEnd = to
    var first = lineStart
    while (first < lineEnd && (text[first] == ' ' || text[first] == '\t')) first++
    if (first >= lineEnd || text[first] == '|') return null
    if (text[first] == '[') {
        val line = text.substring(first, lineEnd).trim()
        if (line.endsWith("]") && bracketMathRegex.matches(line)) {
            return BlockMath(lineStart, lineEnd, line.removePrefix("[").removeSuffix("]").trim())
        }
    }
    val candidates = ArrayList<MathDelimiter>()
    val bracketStart = text.indexOf("\\[", lineStart)
    if (lineStart <= bracketStart && bracketStart < lineEnd) candidates.add(MathDelimiter("\\[", bracketStart))
    val dollarStart = text.indexOf("\$\$", lineStart)
    if (lineStart <= dollarStart && dollarStart < lineEnd) candidates.add(MathDelimiter("\$\$", dollarStart))
    val beginStart = text.indexOf("\\begin{", lineStart)
    if (lineStart <= beginStart && beginStart < lineEnd) {
        val nameStart = beginStart + 7
        val nameEnd = text.indexOf('}', nameStart)
        if (nameStart <= nameEnd && nameEnd < to) {
            val name = text.substring(nameStart, nameEnd).trim()
            if (mathEnvironments.contains(name.trim())) {
                candidates.add(MathDelimiter("\\begin{" + name + "}", beginStart))
            }
        }
    }
    if (candidates.isEmpty()) return null
    val delimiter = candidates.minByOrNull { it.position } ?: return null
    val token = delimiter.token
    val position = delimiter.position
    // Delimiters inside an inline code span are not math
    val backticks = text.substring(lineStart, position).count { it == '`' }
    if (backticks % 2 != 0) return null
    if (token == "\\[") {
        val contentStart = position + 2
        val close = text.indexOf("\\]", contentStart)
        return if (contentStart <= close && close < to) {
            BlockMath(position, close + 2, text.substring(contentStart, close).trim())
        } else {
            BlockMath(position, to, text.substring(contentStart, to).trim())
        }
    }
    if (token == "\$\$") {
        val contentStart = position + 2
        val close = text.indexOf("\$\$", contentStart)
        return if (contentStart <= close && close < to) {
            BlockMath(position, close + 2, text.substring(contentStart, close).trim())
        } else {
            BlockMath(position, to, text.substring(contentStart, to).trim())
        }
    }
    if (token.startsWith("\\begin{")) {
        val endToken = "\\end{" + token.removePrefix("\\begin{").removeSuffix("}") + "}"
        val close = text.indexOf(endToken, token.length + position)
        val prefix = text.substring(lineStart, position).trim()
        // Keep a leading "x =" or LaTeX prefix on the line as part of the formula
        val blockStart = if (prefix.isEmpty() || prefix.startsWith('\\') || prefix.contains('=')) lineStart else position
        return if (token.length + position <= close && close < to) {
            var blockEnd = text.indexOf('\n', endToken.length + close)
            if (blockEnd < 0 || blockEnd > to) blockEnd = to
            BlockMath(blockStart, blockEnd, text.substring(blockStart, blockEnd).trim())
        } else {
            BlockMath(blockStart, to, text.substring(blockStart, to).trim())
        }
    }
    return null
}

/** Rewrites LaTeX into a form jlatexmath can typeset and balances unclosed groups. */
fun normalizeLatex(raw: String): String {
    var s = raw.trim()
    if (s.startsWith("\\[")) s = s.removePrefix("\\[").trimStart()
    if (s.endsWith("\\]")) s = s.removeSuffix("\\]").trimEnd()
    if (s.startsWith("\$\$")) s = s.removePrefix("\$\$").trimStart()
    if (s.endsWith("\$\$")) s = s.removeSuffix("\$\$").trimEnd()
    if (s.startsWith("\\(")) s = s.removePrefix("\\(").trimStart()
    if (s.endsWith("\\)")) s = s.removeSuffix("\\)").trimEnd()
    if (s.startsWith("[") && s.endsWith("]") && s.length >= 2 && s.contains('\\')) {
        s = s.substring(1, s.length - 1).trim()
    }
    var result = s
        .replace(Regex("\\\\\\\\\\[\\s*[-+]?[0-9.]+\\s*(?:em|ex|pt|px|cm|mm|in)?\\s*\\]"), "\\\\\\\\")
        .replace(Regex("(?<!\\\\)%"), "\\\\%")
        .replace(Regex("\\\\begin\\{pmatrix\\*?\\}"), "\\\\left(\\\\begin{matrix}")
        .replace(Regex("\\\\end\\{pmatrix\\*?\\}"), "\\\\end{matrix}\\\\right)")
        .replace(Regex("\\\\begin\\{bmatrix\\*?\\}"), "\\\\left[\\\\begin{matrix}")
        .replace(Regex("\\\\end\\{bmatrix\\*?\\}"), "\\\\end{matrix}\\\\right]")
        .replace(Regex("\\\\begin\\{Bmatrix\\*?\\}"), "\\\\left\\\\{\\\\begin{matrix}")
        .replace(Regex("\\\\end\\{Bmatrix\\*?\\}"), "\\\\end{matrix}\\\\right\\\\}")
        .replace(Regex("\\\\begin\\{vmatrix\\*?\\}"), "\\\\left|\\\\begin{matrix}")
        .replace(Regex("\\\\end\\{vmatrix\\*?\\}"), "\\\\end{matrix}\\\\right|")
        .replace(Regex("\\\\begin\\{Vmatrix\\*?\\}"), "\\\\left\\\\|\\\\begin{matrix}")
        .replace(Regex("\\\\end\\{Vmatrix\\*?\\}"), "\\\\end{matrix}\\\\right\\\\|")
        .replace(Regex("\\\\begin\\{cases\\*?\\}"), "\\\\left\\\\{\\\\begin{array}{ll}")
        .replace(Regex("\\\\end\\{cases\\*?\\}"), "\\\\end{array}\\\\right.")
        .replace(Regex("\\\\begin\\{(align\\*?|equation\\*?|split)\\}"), "\\\\begin{aligned}")
        .replace(Regex("\\\\end\\{(align\\*?|equation\\*?|split)\\}"), "\\\\end{aligned}")
        .replace(Regex("\\\\begin\\{gather\\*?\\}"), "\\\\begin{gathered}")
        .replace(Regex("\\\\end\\{gather\\*?\\}"), "\\\\end{gathered}")
        .replace(Regex("\\\\tag\\*?\\{[^}]*\\}"), "")
        .replace(Regex("\\\\(bm|boldsymbol|bold)\\{"), "\\\\mathbf{")
        .replace(Regex("\\\\operatorname\\*?\\{"), "\\\\mathrm{")
        .replace(Regex("\\\\dfrac(?![a-zA-Z])"), "\\\\frac")
        .replace(Regex("\\\\tfrac(?![a-zA-Z])"), "\\\\frac")
        .replace(Regex("\\\\cfrac(?![a-zA-Z])"), "\\\\frac")
        .replace(Regex("\\\\iint(?![a-zA-Z])"), "\\\\int\\\\int")
        .replace(Regex("\\\\iiint(?![a-zA-Z])"), "\\\\int\\\\int\\\\int")
    result = result.replace("...", "\\dots")
    result = Regex("\\\\text\\{([^}]*)\\}").replace(result) { match ->
        "\\mathrm{" + match.groupValues[1].replace(" ", "\\ ") + "}"
    }
    // Give dangling sub- and superscripts an empty argument
    result = result
        .replace(Regex("_(\\s+)"), "_{}\$1")
        .replace(Regex("\\^(\\s+)"), "^{}\$1")
        .replace(Regex("_(\\s*&)"), "_{}\$1")
        .replace(Regex("\\^(\\s*&)"), "^{}\$1")
        .replace(Regex("_(\\s*\\\\\\\\)"), "_{}\$1")
        .replace(Regex("\\^(\\s*\\\\\\\\)"), "^{}\$1")
        .replace(Regex("[_^](\\s*[\\r\\n])"), "\$1")
        .replace(Regex("[_^]\$"), "\$0{}")

    // Balance \left and \right
    val leftCount = Regex("\\\\left(\\(|\\[|\\{|\\.|\\vert|\\||\\\\\\{)").findAll(result).count()
    val rightCount = Regex("\\\\right(\\)|\\]|\\}|\\.|\\vert|\\||\\\\\\})").findAll(result).count()
    if (leftCount > rightCount) {
        for (k in 0 until leftCount - rightCount) result = result + " \\right."
    } else if (rightCount > leftCount) {
        for (k in 0 until rightCount - leftCount) result = "\\left. " + result
    }

    // Close unclosed braces
    var i = 0
    var depth = 0
    while (i < result.length) {
        if (result[i] == '\\') {
            i += 2
            continue
        }
        if (result[i] == '{') {
            depth++
        } else if (result[i] == '}' && depth > 0) {
            depth--
        }
        i++
    }
    if (depth > 0) {
        for (k in 0 until depth) result = result + "}"
    }

    // Balance \begin{...} and \end{...}
    val openEnvironments = ArrayList<String>()
    for (match in Regex("\\\\(begin|end)\\{([a-zA-Z*]+)\\}").findAll(result)) {
        val kind = match.groupValues[1]
        val name = match.groupValues[2]
        if (kind == "begin") {
            openEnvironments.add(name)
            continue
        }
        if (kind == "end") {
            if (openEnvironments.isNotEmpty() && openEnvironments.last() == name) {
                openEnvironments.removeAt(openEnvironments.lastIndex)
                continue
            }
            result = "\\begin{" + name + "}\n" + result
        }
    }
    for (name in openEnvironments.reversed()) {
        result = result + "\n\\end{" + name + "}"
    }
    return result
}

/** Index of the `}` closing the `{` at [start], or -1. */
fun matchingBrace(start: Int, text: String): Int {
    if (start < text.length && text[start] == '{') {
        var depth = 0
        for (i in start until text.length) {
            val ch = text[i]
            if (ch == '{') {
                depth++
            } else if (ch == '}' && --depth == 0) {
                return i
            }
        }
    }
    return -1
}

/** Index of the `]` closing the `[` at [start], or -1. */
fun matchingBracket(start: Int, text: String): Int {
    if (start < text.length && text[start] == '[') {
        var depth = 0
        for (i in start until text.length) {
            val ch = text[i]
            if (ch == '[') {
                depth++
            } else if (ch == ']' && --depth == 0) {
                return i
            }
        }
    }
    return -1
}

/** End of a quoted string starting at [start]; strings stop at a line break. */
fun findClosingDelimiter(text: String, start: Int, delimiter: Char): Int {
    var i = start + 1
    while (i < text.length) {
        if (text[i] == '\\') {
            i += 2
            continue
        }
        if (text[i] == delimiter) return i + 1
        if (text[i] == '\n') return i
        i++
    }
    return text.length
}

// Each symbol command as a pattern that a following letter stops, so \le leaves \leftarrow whole.
private val latexSymbolPatterns = latexSymbolReplacements.map { (command, symbol) ->
    Regex(Regex.escape(command) + if (command.last().isLetter()) "(?![a-zA-Z])" else "") to Regex.escapeReplacement(symbol)
}

/** Best-effort conversion of LaTeX to readable Unicode text. */
fun toPlainText(raw: String): String {
    if (raw.isBlank()) return raw
    val withEllipsis = raw.replace("...", "\u2026")
    val opened = Regex("\\\\begin\\{(pmatrix|matrix|bmatrix|vmatrix)\\*?\\}").replace(withEllipsis, "(")
    var result = Regex("\\\\end\\{(pmatrix|matrix|bmatrix|vmatrix)\\*?\\}").replace(opened, ")")

    // Drop text-style commands, keeping their argument
    for (command in textStyleCommands) {
        val commandPattern = Regex(Regex.escape(command) + "(?![a-zA-Z])")
        while (true) {
            val start = commandPattern.find(result)?.range?.first ?: -1
            if (start == -1) break
            val argStart = command.length + start
            if (argStart < result.length && result[argStart] == '{') {
                val close = matchingBrace(argStart, result)
                if (close != -1) {
                    result = result.substring(0, start) + result.substring(argStart + 1, close) + result.substring(close + 1)
                    continue
                }
                result = result.substring(0, start) + result.substring(argStart + 1)
                break
            }
            result = result.substring(0, start) + result.substring(argStart)
        }
    }

    // Fractions become "a / b" or a Unicode fraction
    for (command in fractionCommands) {
        while (true) {
            val start = result.indexOf(command)
            if (start == -1) break
            var argStart = command.length + start
            while (argStart < result.length && result[argStart].isWhitespace()) argStart++
            if (argStart < result.length && result[argStart] == '{') {
                val close = matchingBrace(argStart, result)
                if (close == -1) {
                    result = result.substring(0, start) + toPlainText(result.substring(argStart + 1))
                    break
                }
                var numerator = toPlainText(result.substring(argStart + 1, close))
                var denominatorStart = close + 1
                while (denominatorStart < result.length && result[denominatorStart].isWhitespace()) denominatorStart++
                if (denominatorStart < result.length && result[denominatorStart] == '{') {
                    val denominatorClose = matchingBrace(denominatorStart, result)
                    if (denominatorClose == -1) {
                        val denominator = toPlainText(result.substring(denominatorStart + 1))
                        result = result.substring(0, start) + numerator + " / " + denominator
                        break
                    }
                    var denominator = toPlainText(result.substring(denominatorStart + 1, denominatorClose))
                    var fraction = unicodeFractions[numerator.trim() + "/" + denominator.trim()]
                    if (fraction == null) {
                        if (needsParentheses(numerator)) numerator = "(" + numerator + ")"
                        if (needsParentheses(denominator)) denominator = "(" + denominator + ")"
                        fraction = numerator + " / " + denominator
                    }
                    result = result.substring(0, start) + fraction + result.substring(denominatorClose + 1)
                    continue
                }
                result = result.substring(0, start) + numerator + result.substring(close + 1)
                continue
            }
            result = result.substring(0, start) + result.substring(argStart)
        }
    }

    // Roots, with an optional degree as superscript
    while (true) {
        val start = result.indexOf("\\sqrt")
        if (start == -1) break
        var argStart = start + 5
        while (argStart < result.length && result[argStart].isWhitespace()) argStart++
        val degree: String
        val bracketClose = if (argStart < result.length && result[argStart] == '[') matchingBracket(argStart, result) else -1
        if (bracketClose != -1) {
            degree = toSuperscript(toPlainText(result.substring(argStart + 1, bracketClose)))
            var after = bracketClose
            do {
                after++
            } while (after < result.length && result[after].isWhitespace())
            argStart = after
        } else {
            degree = ""
        }
        if (argStart >= result.length || result[argStart] != '{') {
            result = result.substring(0, start) + "\u221a" + result.substring(argStart)
            continue
        }
        val close = matchingBrace(argStart, result)
        if (close != -1) {
            val root = degree + "\u221a(" + toPlainText(result.substring(argStart + 1, close)) + ")"
            result = result.substring(0, start) + root + result.substring(close + 1)
            continue
        }
        val root = degree + "\u221a(" + toPlainText(result.substring(argStart + 1))
        result = result.substring(0, start) + root
        break
    }

    for ((pattern, symbol) in latexSymbolPatterns) {
        result = pattern.replace(result, symbol)
    }

    // Function names lose their backslash unless they are the start of a longer command
    for (command in latexFunctionNames) {
        val name = command.removePrefix("\\")
        var searchFrom = 0
        while (true) {
            val start = result.indexOf(command, searchFrom)
            if (start == -1) break
            val end = command.length + start
            val step: Int
            if (end < result.length && result[end].isLetter()) {
                step = command.length
            } else {
                result = result.substring(0, start) + name + result.substring(end)
                step = name.length
            }
            searchFrom = start + step
        }
    }

    while (true) {
        val start = result.indexOf("^{")
        if (start == -1) break
        val close = matchingBrace(start + 1, result)
        if (close != -1) {
            val inner = result.substring(start + 2, close)
            var converted = toSuperscript(inner)
            if (converted == inner && inner.length > 0) converted = "^" + inner
            result = result.substring(0, start) + converted + result.substring(close + 1)
            continue
        }
        val inner = result.substring(start + 2)
        val converted = toSuperscript(inner)
        val replacement = if (converted == inner && inner.length > 0) "^" + inner else converted
        result = result.substring(0, start) + replacement
        break
    }
    result = Regex("\\^([0-9a-zA-Z+\\-=()])").replace(result) { match -> toSuperscript(match.groupValues[1]) }

    while (true) {
        val start = result.indexOf("_{")
        if (start == -1) break
        val close = matchingBrace(start + 1, result)
        if (close != -1) {
            val inner = result.substring(start + 2, close)
            var converted = toSubscript(inner)
            if (converted == inner && inner.length > 0) converted = "_" + inner
            result = result.substring(0, start) + converted + result.substring(close + 1)
            continue
        }
        val inner = result.substring(start + 2)
        val converted = toSubscript(inner)
        val replacement = if (converted == inner && inner.length > 0) "_" + inner else converted
        result = result.substring(0, start) + replacement
        break
    }
    result = Regex("_([0-9a-zA-Z+\\-=()])").replace(result) { match -> toSubscript(match.groupValues[1]) }

    result = result
        .replace(Regex("\\\\([{}])"), "\$1")
        .replace(Regex("\\{([^{}]+)\\}"), "\$1")
        .replace(Regex(" {2,}"), " ")
    return result.trim()
}

fun isSpaceOrTab(ch: Char): Boolean = ch == ' ' || ch == '\t'

/** Length of a list marker ("-", "+", "*", "1." or "1)") at [start], or 0. */
fun listMarkerLength(start: Int, end: Int, text: String): Int {
    if (start < end) {
        val ch = text[start]
        if (ch == '-' || ch == '+' || ch == '*') return 1
        var i = start
        var digits = 0
        while (i < end) {
            val digit = text[i]
            if (digit < '0' || digit > '9' || digits >= 9) break
            i++
            digits++
        }
        if (digits == 0 || i >= end) return 0
        val after = text[i]
        if (after != '.' && after != ')') return 0
        return digits + 1
    }
    return 0
}

/**
 * 0 if the line is not a horizontal rule, 1 for an unspaced run of "-" (which may also be a
 * heading underline), 2 for any other rule.
 */
fun horizontalRuleKind(start: Int, end: Int, text: String): Int {
    var i = start
    var indent = 0
    while (i < end && isSpaceOrTab(text[i])) {
        if (indent == 3) return 0
        i++
        indent++
    }
    if (i >= end) return 0
    val marker = text[i]
    if (marker != '-' && marker != '*' && marker != '_') return 0
    var count = 0
    var spaced = false
    while (i < end && text[i] == marker) {
        count++
        i++
        var sawGap = false
        while (i < end && isSpaceOrTab(text[i])) {
            i++
            sawGap = true
        }
        if (sawGap && i < end && text[i] == marker) spaced = true
    }
    if (count < 3) return 0
    if ((if (i < end && text[i] == '\r') i + 1 else i) != end) return 0
    if (marker == '-' && !spaced) return 1
    return 2
}

/** Whether a fraction part needs parentheses when written inline. */
fun needsParentheses(text: String): Boolean {
    val trimmed = text.trim()
    return (!trimmed.startsWith("(") || !trimmed.endsWith(")")) &&
        (trimmed.contains('+') || trimmed.contains('-') || trimmed.contains(' ') && !trimmed.contains('/'))
}

/** Splits a table row into trimmed cells; "\|" is a literal pipe. */
fun splitTableRow(line: String): ArrayList<String> {
    val trimmed = line.trim()
    val inner = if (trimmed.startsWith("|") && trimmed.endsWith("|") && trimmed.length > 1) {
        trimmed.substring(1, trimmed.length - 1)
    } else {
        trimmed.removePrefix("|").removeSuffix("|")
    }
    val cells = ArrayList<String>()
    val builder = StringBuilder()
    var i = 0
    while (i < inner.length) {
        val ch = inner[i]
        if (ch == '\\') {
            if (i + 1 < inner.length && inner[i + 1] == '|') {
                builder.append('|')
                i += 2
                continue
            }
        }
        if (ch == '|') {
            cells.add(builder.toString().trim())
            builder.setLength(0)
        } else {
            builder.append(ch)
        }
        i++
    }
    cells.add(builder.toString().trim())
    return cells
}

fun toSubscript(text: String): String {
    val builder = StringBuilder(text.length)
    for (ch in text) {
        builder.append(subscriptChars[ch] ?: ch)
    }
    return builder.toString()
}

fun toSuperscript(text: String): String {
    val builder = StringBuilder(text.length)
    for (ch in text) {
        builder.append(superscriptChars[ch] ?: ch)
    }
    return builder.toString()
}
