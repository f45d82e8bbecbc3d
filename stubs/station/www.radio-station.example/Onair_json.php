{"artiste": "Coco Hotahota", "titre": "Tiaré Tahiti"}
