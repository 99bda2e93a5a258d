package app.model.download
