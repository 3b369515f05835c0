// Stand-in for the host IDE's event handler scope, handed to click handlers.
package noria.ui.events

class HandlerScope
