// Stand-in for the host IDE's tool positions.
package fleet.frontend.layout

enum class ToolPosition { MainPanel }
