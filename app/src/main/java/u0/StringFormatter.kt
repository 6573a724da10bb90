package u0

object StringFormatter {
    fun concat(first: String, second: String): String = first + second
}
