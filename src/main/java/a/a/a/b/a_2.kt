package a.a.a.b

import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * a_2
 * Holds the pattern of the colors the bottom sheet applies, "#RRGGBB" and "#AARRGGBB",
 * and keeps the matcher last made from it.
 */
object a_2 {

    private val colorPattern: Pattern = Pattern.compile("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")

    private var matcher: Matcher? = null

    @JvmStatic
    fun getInstance(): Pattern {
        return colorPattern
    }

    @JvmStatic
    fun setMatcher(matcher: Matcher) {
        this.matcher = matcher
    }
}
