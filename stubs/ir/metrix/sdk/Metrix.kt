// Stand-in for the Metrix analytics SDK, which no registry here serves. It sends nothing: it keeps
// the events and revenues it is given in memory, so that a run can see them.
package ir.metrix.sdk

enum class MetrixCurrency { IRR }

class Metrix private constructor() {

    class Event(val name: String, val attributes: Map<String, String>, val metrics: Map<String, Double?>)

    val events = mutableListOf<Event>()

    fun newEvent(name: String) = newEvent(name, emptyMap(), emptyMap())

    fun newEvent(name: String, attributes: Map<String, String>, metrics: Map<String, Double?>) {
        events.add(Event(name, attributes, metrics))
    }

    fun newRevenue(name: String, amount: Double, currency: MetrixCurrency, orderId: String) {
        events.add(Event(name, mapOf("currency" to currency.name, "orderId" to orderId), mapOf("revenue" to amount)))
    }

    companion object {
        private val instance = Metrix()

        @JvmStatic
        fun getInstance() = instance
    }
}
