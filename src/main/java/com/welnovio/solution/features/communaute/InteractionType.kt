/*
 * Seven named interaction kinds; declaration order fixes each constant's ordinal.
 */
package com.welnovio.solution.features.communaute

enum class InteractionType {
    Love,
    Thanks,
    Delicious,
    NotAgree,
    Angry,
    IsSuper,
    Clap
}
