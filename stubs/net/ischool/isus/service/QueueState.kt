/*
 * Stand-in for the ISUS framework's queue state (net.ischool.isus, not served by any registry).
 */
package net.ischool.isus.service

enum class QueueState {
    STATE_STANDBY,
    STATE_BLOCK
}
