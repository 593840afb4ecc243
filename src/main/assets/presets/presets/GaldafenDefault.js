{
  "name": "Default",
  "description": "Drum pads from the Hip Hop bank, two Hue scenes and an OSC message.",
  "categories": [
    "drumkits"
  ],
  "platforms": [
    "Android"
  ],
  "sensorInputs": [
    {
      "name": "Kick",
      "deviceName": "QuateRel",
      "deviceInputIdx": 0,
      "sensorOutputs": [
        {
          "inRange": {
            "high": 1.0,
            "low": 0.0
          },
          "outRange": {
            "high": 1.0,
            "low": 0.0
          },
          "cutoffRange": {
            "high": 1.0,
            "low": 0.15
          },
          "multiplyVal": 1.0,
          "addVal": 0.0,
          "isInvert": false,
          "cutoffType": "Nullable Low",
          "outputMappings": [
            {
              "type": "AudioSampleMapping",
              "fileName": "kick.wav",
              "bankName": "Hip Hop"
            }
          ],
          "outputFilters": []
        }
      ]
    },
    {
      "name": "Snare",
      "deviceName": "QuateRel",
      "deviceInputIdx": 1,
      "sensorOutputs": [
        {
          "inRange": {
            "high": 1.0,
            "low": 0.0
          },
          "outRange": {
            "high": 1.0,
            "low": 0.0
          },
          "cutoffRange": {
            "high": 1.0,
            "low": 0.15
          },
          "multiplyVal": 1.0,
          "addVal": 0.0,
          "isInvert": false,
          "cutoffType": "Nullable Low",
          "outputMappings": [
            {
              "type": "AudioSampleMapping",
              "fileName": "snare.wav",
              "bankName": "Hip Hop"
            }
          ],
          "outputFilters": []
        }
      ]
    },
    {
      "name": "Hat",
      "deviceName": "QuateRel",
      "deviceInputIdx": 2,
      "sensorOutputs": [
        {
          "inRange": {
            "high": 1.0,
            "low": 0.0
          },
          "outRange": {
            "high": 1.0,
            "low": 0.0
          },
          "cutoffRange": {
            "high": 1.0,
            "low": 0.15
          },
          "multiplyVal": 1.0,
          "addVal": 0.0,
          "isInvert": false,
          "cutoffType": "Nullable Low",
          "outputMappings": [
            {
              "type": "AudioSampleMapping",
              "fileName": "hat.wav",
              "bankName": "Hip Hop"
            }
          ],
          "outputFilters": []
        }
      ]
    },
    {
      "name": "Relax",
      "deviceName": "QuateRel",
      "deviceInputIdx": 3,
      "sensorOutputs": [
        {
          "inRange": {
            "high": 1.0,
            "low": 0.0
          },
          "outRange": {
            "high": 1.0,
            "low": 0.0
          },
          "cutoffRange": {
            "high": 1.0,
            "low": 0.15
          },
          "multiplyVal": 1.0,
          "addVal": 0.0,
          "isInvert": false,
          "cutoffType": "Nullable Low",
          "outputMappings": [
            {
              "type": "PhilipsHueMapping",
              "scene": {
                "sceneId": "relax01",
                "name": "Relax",
                "colors": []
              }
            }
          ],
          "outputFilters": []
        }
      ],
      "iconPaths": [
        "images/galdafen/icons/lights.png"
      ]
    },
    {
      "name": "Lights off",
      "deviceName": "QuateRel",
      "deviceInputIdx": 4,
      "sensorOutputs": [
        {
          "inRange": {
            "high": 1.0,
            "low": 0.0
          },
          "outRange": {
            "high": 1.0,
            "low": 0.0
          },
          "cutoffRange": {
            "high": 1.0,
            "low": 0.15
          },
          "multiplyVal": 1.0,
          "addVal": 0.0,
          "isInvert": false,
          "cutoffType": "Nullable Low",
          "outputMappings": [
            {
              "type": "PhilipsHueMapping",
              "scene": {
                "sceneId": "GALDAFEN_SCENE_ID_ALL_OFF",
                "name": "All off",
                "colors": []
              }
            }
          ],
          "outputFilters": []
        }
      ],
      "iconPaths": [
        "images/galdafen/icons/lights.png"
      ]
    },
    {
      "name": "OSC",
      "deviceName": "QuateRel",
      "deviceInputIdx": 5,
      "sensorOutputs": [
        {
          "inRange": {
            "high": 1.0,
            "low": 0.0
          },
          "outRange": {
            "high": 1.0,
            "low": 0.0
          },
          "cutoffRange": {
            "high": 1.0,
            "low": 0.15
          },
          "multiplyVal": 1.0,
          "addVal": 0.0,
          "isInvert": false,
          "cutoffType": "Nullable Low",
          "outputMappings": [
            {
              "type": "OscMapping",
              "message": "/galdafen/tap ${0}",
              "castType": "FLOAT",
              "oscAddress": "127.0.0.1",
              "oscPort": 8000
            }
          ],
          "outputFilters": []
        }
      ]
    }
  ],
  "sensorConfigInputs": []
}
