package Y6

object ListUtils {
    fun <T> copyList(list: List<T>): ArrayList<T> = ArrayList(list)
}
