package com.brinevia.openai.api.model

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class ModelId(val id: String)

@Serializable
data class Model(val id: ModelId)

@Serializable
data class ModelList(val data: List<Model>)
